/*
 * Stand-in for the WeChat SDK's BaseReq (the SDK can't be had): a request the app sends to the
 * WeChat client through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The kind of request; 5 is a payment. */
    public abstract int getType();
}
