/*
 * Stand-in for the QQ SDK's UserInfo (the SDK can't be had). No network: getUserInfo answers on
 * the main thread with a fixed test nickname and empty avatar addresses.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("nickname", "QQ测试用户");
            info.put("figureurl", "");
            info.put("figureurl_qq_2", "");
        } catch (JSONException e) {
            // not reached: keys and values are plain
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(info);
                }
            }
        });
    }
}
