/*
 * Stand-in for the WeChat SDK's IWXAPI (the SDK can't be had): the app's handle on the WeChat
 * client. Made by WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /**
     * Turns an intent the WeChat client started the app with back into handler.onResp; false
     * when the intent holds no answer.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
