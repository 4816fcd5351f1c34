/*
 * Signs the user in through the QQ SDK in two asynchronous steps. The login listener takes the
 * openid and access token from the login result and stores them on the shared Tencent instance.
 * The user-info listener then reads the profile and sends it to the caller's handler. The openId
 * field carries the id from the first step to the second. Errors and cancels in either step are
 * only logged, so the handler then receives nothing.
 */
package com.caltetix.mars;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in: signs in with the QQ SDK, reads the nickname and photo, and posts
 * Message{what=2, data: thirdLoginName, thirdLoginPhoto, uId (the openid)} to the handler.
 */
public class QQLogin {
    private static final String TAG = "QQLogin";
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Message code that marks a result as coming from QQ; the handler tells sign-in sources apart
     * by msg.what.
     */
    private static final int MSG_CODE_QQ_LOGIN = 2;

    private Context context;
    private Handler handler;
    private Tencent tencent;
    private String openId;

    public QQLogin(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        tencent = Tencent.createInstance(APP_ID, context);
    }

    public void doQQLogin() {
        // The SDK's login needs an Activity to show its screen, so with any other Context nothing
        // is started.
        if (!(context instanceof Activity)) {
            ZFBLog.e(TAG, "QQ login needs an Activity");
            return;
        }
        // Logging out a still-valid session first means every call shows a fresh sign-in.
        if (tencent.isSessionValid()) {
            tencent.logout(context);
        }
        tencent.login((Activity) context, "all", loginListener);
    }

    private IUiListener loginListener = new BaseUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject values = (JSONObject) response;
            openId = values.optString("openid");
            String token = values.optString("access_token");
            String expires = values.optString("expires_in");
            // Without both values the profile request cannot be made, so the flow stops here and
            // no message is sent.
            if (openId.isEmpty() || token.isEmpty()) {
                ZFBLog.e(TAG, "no openid");
                return;
            }
            // The token and openid must be on the Tencent instance before getQQToken is read,
            // because UserInfo uses that token.
            tencent.setAccessToken(token, expires);
            tencent.setOpenId(openId);
            new UserInfo(context, tencent.getQQToken()).getUserInfo(userInfoListener);
        }
    };

    private IUiListener userInfoListener = new BaseUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject info = (JSONObject) response;
            Bundle data = new Bundle();
            data.putString("thirdLoginName", info.optString("nickname"));
            data.putString("thirdLoginPhoto", info.optString("figureurl_qq_2"));
            // openId was set by the login listener, since this request is only started from there.
            data.putString("uId", openId);
            Message msg = new Message();
            msg.what = MSG_CODE_QQ_LOGIN;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    private static class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
            ZFBLog.e(TAG, "QQ login error");
        }

        @Override
        public void onCancel() {
            ZFBLog.e(TAG, "QQ login cancelled");
        }
    }
}
