/*
 * Stand-in for the Sina Weibo SDK's UsersAPI (the SDK can't be had). No network: show answers on
 * the main thread with the asked uid, a fixed test nickname and an empty avatar address.
 */
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    public UsersAPI(Oauth2AccessToken accessToken) {
    }

    public void show(long uid, final RequestListener listener) {
        final JSONObject user = new JSONObject();
        try {
            user.put("id", uid);
            user.put("idstr", String.valueOf(uid));
            user.put("screen_name", "微博测试用户");
            user.put("profile_image_url", "");
        } catch (JSONException e) {
            // not reached: keys and values are plain
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(user.toString());
                }
            }
        });
    }
}
