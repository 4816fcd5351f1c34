/*
 * Stand-in for the Sina Weibo SDK's SsoHandler (the SDK can't be had). Weibo sign-in is a sign-in
 * service and is not rebuilt: authorize answers at once, without network or Weibo client, with a
 * plain identity whose numeric uid is derived from the app's package name (the same on every run).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    private final String packageName;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.packageName = activity == null ? "" : activity.getPackageName();
    }

    /**
     * The listener gets {uid, access_token, expires_in} on the main thread.
     */
    public void authorize(final WeiboAuthListener listener) {
        long bits = UUID.nameUUIDFromBytes(("weibo:" + packageName).getBytes()).getMostSignificantBits();
        // A ten-digit uid, as Weibo's are.
        String uid = String.valueOf(1000000000L + (bits & Long.MAX_VALUE) % 9000000000L);
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "standin-" + uid);
        values.putString("expires_in", "7776000");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(values);
                }
            }
        });
    }

    /**
     * The stand-in starts no Weibo screen, so there is no result to take.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
