/*
 * Stand-in for the Sina Weibo SDK's WeiboAuth (the SDK can't be had): the app's sign-in settings
 * handed to SsoHandler. The stand-in sign-in needs none of them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
