/*
 * Subclasses supply a title and showUserBrief. onCreate shows the loading text through
 * TextPageActivity, binds infoIcon and infoContent, and queues a POST request tagged with TAG. The
 * success handler parses data.userBrief from the JSON reply and passes it to showUserBrief, while
 * a failure shows the mapped error as a bottom toast. Back cancels the tagged request before the
 * page finishes.
 */
package com.caltetix.activitys.mine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.caltetix.activitys.TextPageActivity;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.UserBrief;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;

/**
 * A page that shows part of what the server reports of the user (service/%s/userBrief).
 */
public abstract class UserBriefPageActivity extends TextPageActivity {
    private static final String TAG = "UserBriefPageActivity";

    /**
     * Bound in onCreate after the layout exists and null before that, so subclasses should use
     * them only from showUserBrief.
     */
    protected ImageView infoIcon;
    protected TextView infoContent;

    /**
     * Receives the parsed brief; a reply that has data but no userBrief passes null.
     */
    protected abstract void showUserBrief(UserBrief userBrief);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoIcon = (ImageView) findViewById(R.id.infoIcon);
        // infoContent is the same textContent view that TextPageActivity filled with the loading
        // text, so showUserBrief replaces that text.
        infoContent = (TextView) findViewById(R.id.textContent);
        loadingUserBrief();
    }

    /**
     * This string stays on screen until the reply arrives or the request fails.
     */
    @Override
    protected int getTextResId() {
        return R.string.loading;
    }

    private void loadingUserBrief() {
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                showUserBrief(JSONObject.parseObject(data).getJSONObject("data").getObject("userBrief", UserBrief.class));
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST,
                "http://api.rentals.example/service/%s/userBrief", succeedListener, failureListener);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Override
    protected void doBackwardAction() {
        // Cancelling before finishing keeps a late reply from reaching showUserBrief after the
        // page has closed.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        super.doBackwardAction();
    }
}
