/*
 * The page first shows the loading text and then queues a request tagged with TAG. Its success
 * handler reads data.noviceActivity from the JSON reply and fills the text with each task's reward
 * state. A failure shows the mapped error message as a bottom toast. Leaving by back cancels the
 * requests under TAG before the screen finishes.
 */
package com.caltetix.activitys.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltetix.activitys.TextPageActivity;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.NoviceActivity;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;

import org.androidannotations.annotations.EActivity;

/**
 * The novice gift bag: each novice task the server reports (%s/novice-activity) with whether its
 * reward is won.
 */
@EActivity
public class GiftBagActivity extends TextPageActivity {
    /**
     * Serves as the log tag and as the request queue tag, so doBackwardAction can cancel this
     * page's request by name.
     */
    private static final String TAG = "GiftBagActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so textContent already holds the loading text that the reply
        // replaces.
        loadingNoviceActivity();
    }

    @Override
    protected int getTitleResId() {
        return R.string.gift_bag;
    }

    @Override
    protected int getTextResId() {
        return R.string.loading;
    }

    private void loadingNoviceActivity() {
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                // A reply without a data object fails here with a NullPointerException; one
                // without noviceActivity yields null, and the next line then throws.
                NoviceActivity noviceActivity = JSONObject.parseObject(data).getJSONObject("data").getObject("noviceActivity", NoviceActivity.class);
                ((TextView) findViewById(R.id.textContent)).setText(getString(R.string.gift_bag_tasks,
                        taskState(noviceActivity.isRealName()), taskState(noviceActivity.isBindMobile()), taskState(noviceActivity.isFirstPay())));
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                // RequestResultEnum turns the code into a message, which is shown at the bottom of
                // the screen.
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(1, "https://saturn.rentapp.example/saturn/%s/novice-activity", succeedListener, failureListener);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    /**
     * Each of the three tasks becomes the won or the not-won string, filled into gift_bag_tasks in
     * the order real name, mobile binding, first pay.
     */
    private String taskState(boolean done) {
        return getString(done ? R.string.reward_won : R.string.reward_not_won);
    }

    @Override
    protected void doBackwardAction() {
        // Cancelling the queued request first means its handlers are not delivered after the page
        // has finished.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        super.doBackwardAction();
    }
}
