/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (the SDK can't be had): receives what
 * IWXAPI.handleIntent finds in an intent from the WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
