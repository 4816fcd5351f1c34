/*
 * Signs the user in through Weibo's SSO. doSinaLogin creates the SsoHandler and starts
 * authorization. The auth listener checks the returned token and keeps its uid. The user listener
 * then turns the profile JSON into a message for the caller's handler. The uid field carries the
 * id from the token step to the profile step. Every failure along the way is only logged, so the
 * handler then gets no message.
 */
package com.caltetix.mars;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

/**
 * Sina Weibo sign-in: authorizes through SSO, reads the user's nickname and photo, and posts
 * Message{what=1, data: thirdLoginName, thirdLoginPhoto, uId} to the handler. The caller passes
 * its onActivityResult to getSsoHandler().authorizeCallBack.
 */
public class SinaLogin {
    private static final String TAG = "SinaLogin";
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://www.rental-app.example";
    private static final String SCOPE = "email";
    /**
     * Message code for a Weibo result, distinct from QQ sign-in's 2, so one handler can serve
     * both.
     */
    private static final int MSG_CODE_SINA_LOGIN = 1;

    private Context context;
    private Handler handler;
    private SsoHandler ssoHandler;
    private String uid;

    public SinaLogin(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Null until doSinaLogin has run.
     */
    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    public void doSinaLogin() {
        // SsoHandler needs an Activity; with another Context ssoHandler stays null and
        // getSsoHandler returns null.
        if (!(context instanceof Activity)) {
            ZFBLog.e(TAG, "Weibo login needs an Activity");
            return;
        }
        WeiboAuth weiboAuth = new WeiboAuth(context, APP_KEY, REDIRECT_URL, SCOPE);
        // Kept in a field so the caller can forward onActivityResult to it; each call replaces the
        // previous handler.
        ssoHandler = new SsoHandler((Activity) context, weiboAuth);
        ssoHandler.authorize(authListener);
    }

    private WeiboAuthListener authListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // A token that is missing or not valid ends the flow here without a message.
            if (accessToken == null || !accessToken.isSessionValid()) {
                ZFBLog.e(TAG, "invalid token");
                return;
            }
            uid = accessToken.getUid();
            try {
                // The users API takes the uid as a number, so a uid that does not parse is logged
                // and the profile is not requested.
                new UsersAPI(accessToken).show(Long.parseLong(uid), userListener);
            } catch (NumberFormatException e) {
                ZFBLog.e(TAG, "bad uid " + uid);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ZFBLog.e(TAG, e.getMessage());
        }

        @Override
        public void onCancel() {
            ZFBLog.e(TAG, "Weibo login cancelled");
        }
    };

    private RequestListener userListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // The raw response is logged before parsing; ZFBLog writes it only in debug builds.
            ZFBLog.e(TAG, response);
            JSONObject user = JSONObject.parseObject(response);
            // Nothing is sent when the response does not parse to an object.
            if (user == null) {
                return;
            }
            Bundle data = new Bundle();
            data.putString("thirdLoginName", user.getString("screen_name"));
            data.putString("thirdLoginPhoto", user.getString("profile_image_url"));
            // The uid comes from the token step, not from the profile response.
            data.putString("uId", uid);
            Message msg = new Message();
            msg.what = MSG_CODE_SINA_LOGIN;
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ZFBLog.e(TAG, e.getMessage());
        }
    };
}
