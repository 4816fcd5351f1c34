/*
 * Feedback form in which the title bar's right-hand text acts as the submit button. submit strips
 * spaces from the typed text and checks its length, and only text that passes reaches
 * submitOpinions. submitOpinions shows a progress dialog and queues a POST with the content and
 * user id, tagged with TAG. On success a thank-you dialog appears whose confirm button leaves the
 * screen; on failure the mapped error message is shown as a toast. doBackwardAction cancels any
 * request still queued under TAG before finishing.
 */
package com.caltetix.activitys.mine.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.dialog.MiddleDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UserFeedBackActivity extends BaseActivity {
    private static final String TAG = "UserFeedBackActivity";
    private ProgressDialog progressDialog;
    @ViewById
    EditText opinionEditText;
    /**
     * Holds the activity so the anonymous request listeners can pass it to MiddleDialog. It is set
     * in onCreate, so it stays null until then.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        initView();
        AppManager.getAppManager().addActivity(this);
        // Created once here and reused for every submission; both listeners cancel it.
        progressDialog = getProgressDialog(this);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        setContentView(R.layout.activity_user_feed_back);
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle("用户反馈");
        setRightText("提交");
        setRightTextColor(getResources().getColor(R.color.orange));
    }

    @Click(R.id.rightTextView)
    void submit() {
        String opinions = StringUtil.getNoSpaceTextFrom(opinionEditText);
        // The limits count the text after StringUtil has removed spaces. For example, 9 characters
        // gives the "at least 10" toast, 121 gives the "at most 120" toast, and any length from 10
        // to 120 inclusive is submitted.
        if (opinions.isEmpty()) {
            showBottomToast("您的意见还没填写哦！");
        } else if (opinions.length() < 10) {
            showBottomToast("请输入10个字以上的反馈意见！");
        } else if (opinions.length() > 120) {
            showBottomToast("请输入不超过120个字的反馈意见！");
        } else {
            submitOpinions(opinions);
        }
    }

    private void submitOpinions(String opinions) {
        ZFBLog.e(TAG, "submitOpinions");
        progressDialog.show();
        // Closes the progress dialog, logs the raw response and shows a one-button dialog whose
        // confirm calls doBackwardAction.
        ZFBRequestSucceed<String> succeedLinstener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                MiddleDialog.createOneBtnDialog(context, "非常感谢您的意见!", "确定", confirmButtonListener);
            }
        };
        ZFBRequestFailure failureLinstener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                // errorCodeMapping turns the code into a message through
                // RequestResultEnum.getMsgFromCode. It is called twice: once for the log and once
                // for the toast.
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // Read from SharedPreferencesUtil; an empty value is replaced below before it is sent.
        String userId = SharedPreferencesUtil.getCurrentUserIdStr();
        // 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "http://saturn.example/saturn/feedback", succeedLinstener, failureLinstener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", opinions);
        // 非登陆用户，ID暂定为0
        if (userId.isEmpty()) {
            userId = "0";
        }
        params.put("userId", userId);
        request.setParamsData(params);
        // The request is queued under TAG so that doBackwardAction can cancel it by the same tag.
        // The params map is attached before queueing.
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private MiddleDialog.OnConfirmButtonListener confirmButtonListener = new MiddleDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            doBackwardAction();
        }
    };

    @Click(R.id.iv_title_bar_back)
    void goBackOnClick() {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction() {
        // Cancelling by tag first drops a still-pending feedback request from the queue before the
        // screen finishes.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes through doBackwardAction, and the event is then still passed
            // to super.onKeyDown.
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
