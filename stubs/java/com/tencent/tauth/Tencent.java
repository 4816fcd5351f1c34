/*
 * Stand-in for the QQ SDK's Tencent entry point (the SDK can't be had). QQ sign-in is a sign-in
 * service and is not rebuilt: login answers at once, without network or QQ client, with a plain
 * identity whose openid is derived from the app id and the app's package name (the same on every
 * run).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {

    private final String appId;
    private final String packageName;
    private String accessToken;
    private String openId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.packageName = context == null ? "" : context.getPackageName();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    /**
     * Signs in at once; the listener gets {openid, access_token, expires_in} on the main thread.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        String seed = "qq:" + appId + ":" + packageName;
        openId = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase(Locale.US);
        accessToken = "standin-" + openId.substring(0, 16);
        final JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", openId);
            values.put("access_token", accessToken);
            values.put("expires_in", "7776000");
        } catch (JSONException e) {
            // not reached: keys and values are plain
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(values);
                }
            }
        });
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    public void setAccessToken(String token, String expires) {
        accessToken = token;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken();
    }
}
