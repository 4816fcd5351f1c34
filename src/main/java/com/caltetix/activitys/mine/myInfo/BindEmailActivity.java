/*
 * Lets the user enter an email address and save it with a POST request. The save text in the
 * header runs saveEmail, which trims the input and validates it with CheckUtil. If a
 * CheckException is thrown, its message is toasted and nothing is sent. On success the screen
 * toasts a bind message and leaves; on failure it toasts the mapped error and stays. Every exit,
 * whether by either back path or after success, cancels the requests queued under TAG before
 * finishing.
 */
package com.caltetix.activitys.mine.myInfo;

import android.os.Bundle;
import android.view.KeyEvent;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.CheckUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.marsbase.widgets.WithClearIconEditText;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class BindEmailActivity extends BaseActivity {

    private static final String TAG = "BindEmailActivity";

    @ViewById
    WithClearIconEditText emailEditText;

    private ProgressDialog progressDialog;

    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        // Created before initView so the dialog exists before any click can reach bindingEmail.
        progressDialog = getProgressDialog(this);
        initView();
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
        setContentView(R.layout.activity_binding_email);
        initHeadView();
        emailEditText.setEditTextHint(getString(R.string.input_email));
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        hideRightView();
        // The title text comes from the cn.sharesdk resource class, not the app's own R.
        setCenterTitle(getString(cn.sharesdk.R.string.email));
        // The right text is styled orange and labelled save; its click runs saveEmail.
        setRightTextColor(getResources().getColor(R.color.orange));
        setRightText(getString(R.string.save));
    }

    @Click(R.id.btn_back)
    void doBack() {
        doBackwardAction();
    }

    @Click(R.id.rightTextView)
    void saveEmail() {
        // The address is kept in the field email, which bindingEmail reads when building its
        // request; it is sent only when it passes the check.
        email = StringUtil.getNoSpaceStringFrom(emailEditText.getText());
        try {
            CheckUtil.checkEmail(email);
            bindingEmail();
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }
    }

    private void bindingEmail() {
        ZFBLog.e(TAG, "bindingEmail===" + email);
        // Both listeners cancel the dialog, so it closes whether the request succeeds or fails.
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                showBottomToast(CheckResultEnum.EMAIL_SUCCESS_BIND.getMsg());
                // Going back right after success also cancels anything else still queued under
                // TAG.
                doBackwardAction();
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                // On failure the screen and the typed address stay, so the user can retry.
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "http://api.example/app/%s/login",
                succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Override
    protected void doBackwardAction() {
        // Cancelling before finishing ties the requests started here to this screen; both back
        // paths and the success listener pass through this point.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same cancel-and-finish path, then the superclass still receives the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
