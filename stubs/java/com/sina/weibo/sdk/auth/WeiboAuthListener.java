/*
 * Stand-in for the Sina Weibo SDK's WeiboAuthListener (the SDK can't be had): the answer to
 * SsoHandler.authorize. onComplete receives {uid, access_token, expires_in}.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
