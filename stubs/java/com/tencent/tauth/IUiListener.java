/*
 * Stand-in for the QQ SDK's IUiListener (the SDK can't be had): the answer to a sign-in or a
 * user-info call. onComplete receives an org.json.JSONObject.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
