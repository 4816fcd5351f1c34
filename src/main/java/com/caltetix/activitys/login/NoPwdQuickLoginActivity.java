/*
 * Signs a user in with a phone number and a texted verification code instead of a password.
 * onCreate sets the layout, creates a progress dialog and gives the send-code button a callback
 * that supplies the current phone number. Tapping login reads both fields with spaces removed and
 * validates them together with the agreement checkbox state, then posts them. On success the
 * returned user id is saved, home data is refreshed and the activity stack is unwound; on failure
 * a message mapped from the error code is shown. Leaving the screen cancels requests queued under
 * this screen's tag.
 */
package com.caltetix.activitys.login;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.mine.UserAgreementActivity_;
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
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.SendCodeButton;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 快捷登录
 */
@EActivity
public class NoPwdQuickLoginActivity extends BaseActivity {
    /**
     * Used both as the log tag and as the request-queue tag, so doBackwardAction cancels the
     * requests this screen queued.
     */
    private static final String TAG = "NoPwdQuickLoginActivity";
    @ViewById
    EditText phoneNumEditText, verificationCodeEditText;
    @ViewById
    SendCodeButton sendCodeButton;
    @ViewById
    ImageView checkIcon;
    @ViewById
    Button loginButton;
    @ViewById
    TextView userProtocol;

    /**
     * Agreement checkbox state, starting true; checkIcon flips it and clickLoginButton passes it
     * to checkNoPwdLogin on each tap.
     */
    boolean isAgree = true;
    /**
     * Overwritten from the input fields on every login tap.
     */
    String code, phoneNum;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Created before any click can happen, because quickLogin and both listeners use it
        // without a null check.
        progressDialog = getProgressDialog(this);
        initView();

        // The callback hands the button the phone field's text with spaces removed, so "138 0000
        // 0000" is passed as "13800000000".
        sendCodeButton.init("https://backend.example/saturn/verify-code/no-password-login", new SendCodeButton.OnConfirmSendCode() {
            @Override
            public void sendCode() {
                sendCodeButton.setPhoneNum(StringUtil.getNoSpaceTextFrom((phoneNumEditText)));
            }
        });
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
        setContentView(R.layout.activity_no_pwd_quick_login);
        initHeadView();
    }

    @Click(R.id.loginButton)
    void clickLoginButton() {
        // Spaces are stripped before validation, so the checked values and the posted values are
        // the same.
        phoneNum = StringUtil.getNoSpaceTextFrom(phoneNumEditText);
        code = StringUtil.getNoSpaceTextFrom(verificationCodeEditText);
        try {
            // Throws CheckException on invalid input, and its message is shown as a bottom toast;
            // the request is sent only when this returns normally.
            CheckUtil.checkNoPwdLogin(phoneNum, code, isAgree);
            quickLogin(code, phoneNum);
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }
    }

    private void quickLogin(final String code, final String phoneNum) {
        ZFBLog.e(TAG, "quickLogin==" + "phoneNum=" + phoneNum);
        // Both onSucceed and onFailure cancel this dialog first, so it is dismissed on either
        // outcome.
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                // The success toast comes before the user id is parsed, so a response without a
                // user id shows a success toast followed by a failure toast.
                showBottomToast(CheckResultEnum.LOGIN_SUCCESS.getMsg());
                String userId = SharedPreferencesUtil.getUserIdFrom(data);
                // A null user id counts as a failed login, and nothing is saved.
                if (userId == null) {
                    showBottomToast(CheckResultEnum.LOGIN_FAILED.getMsg());
                } else {
                    SharedPreferencesUtil.saveUserId(userId);
                    BaseActivity.RefreshHomeData();
                    AppManager.getAppManager().finishUpActivity();
                }
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                // Turns the numeric failure code into the text that is logged and toasted.
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "https://backend.example/saturn/verify-code/doVerification", succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        // The code and phone number are sent as verifyCode and mobile, with spaces already
        // removed.
        params.put("verifyCode", code);
        params.put("mobile", phoneNum);
        request.setParamsData(params);

        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Click(R.id.checkIcon)
    void checkIcon() {
        // The icon is chosen from the state before the flip: while agreed it shows the unchecked
        // image and the state becomes false, and the reverse when not agreed.
        checkIcon.setImageResource(isAgree ? R.mipmap.icon_check_nomal : R.mipmap.icon_check_select);
        isAgree = !isAgree;
    }

    @Click(R.id.userProtocol)
    void clickUserProtocol() {
        startActivity(UserAgreementActivity_.class, null);
    }


    @Click(R.id.back)
    void goBack() {
        doBackwardAction();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.no_pwd_quick_login));
    }

    @Override
    protected void doBackwardAction() {
        // Pending requests tagged TAG are cancelled first, and then AppManager removes the
        // activity.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }
}
