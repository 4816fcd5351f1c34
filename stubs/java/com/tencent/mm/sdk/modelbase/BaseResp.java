/*
 * Stand-in for the WeChat SDK's BaseResp (the SDK can't be had): the answer the WeChat client
 * hands back to IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 done, -1 failed, -2 cancelled by the user. */
    public int errCode;

    /** The kind of answer; 5 is a payment. */
    public abstract int getType();
}
