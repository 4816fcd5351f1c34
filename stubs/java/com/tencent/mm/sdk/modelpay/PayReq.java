/*
 * Stand-in for the WeChat SDK's PayReq (the SDK can't be had): asks the WeChat client to pay the
 * order the app's server created (prepayId).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String prepayId;

    @Override
    public int getType() {
        return 5;
    }
}
