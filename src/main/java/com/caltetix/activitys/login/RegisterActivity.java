/*
 * Registers a new account with a phone number, a texted code and a password, then logs in at once
 * with the same credentials. Tapping register reads the three fields with spaces removed and
 * validates them with the agreement state. postRegisterInfo sends them with the password
 * RSA-encrypted as hex, and its success listener calls doLogin, which posts the phone number and
 * encrypted password to the login endpoint. A returned user id is saved, home data is refreshed
 * and the activity stack is unwound; any failure toasts the message mapped from its error code. A
 * text watcher strips spaces from the password as it is typed, and leaving cancels requests queued
 * under this screen's tag.
 */
package com.caltetix.activitys.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.caltetix.marsbase.utils.RsaUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.SendCodeButton;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 注册页面
 */
@EActivity
public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";

    /**
     * Agreement checkbox state, starting true; checkIsAgreeIcon flips it and register passes it to
     * validation.
     */
    private boolean isAgree = true;
    @ViewById
    EditText phoneNumEditText, verificationCodeEditText, passwordEditText;
    @ViewById
    SendCodeButton sendCodeButton;
    @ViewById
    ImageView checkIsAgreeIcon;
    @ViewById
    Button registerButton;
    @ViewById
    TextView userProtocol;

    /**
     * Captured from the fields on each register tap.
     */
    String code, password, phoneNum;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        // Created before any click can occur; both requests show it and every listener cancels it.
        progressDialog = getProgressDialog(this);
        AppManager.getAppManager().addActivity(this);
        initView();
        // The callback hands the button the phone field's text with spaces removed. This screen
        // uses the registration code endpoint, not the quick-login one.
        sendCodeButton.init("http://backend.example/saturn/verify-code/register", new SendCodeButton.OnConfirmSendCode() {
            @Override
            public void sendCode() {
                sendCodeButton.setPhoneNum(StringUtil.getNoSpaceTextFrom((phoneNumEditText)));
            }
        });
        // Attached after initView because passwordEditText is bound only once the layout has been
        // set.
        passwordEditText.addTextChangedListener(noSpaceTextWatcher);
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
        setContentView(R.layout.activity_register);
        initHeadView();
    }

    @Click(R.id.checkIsAgreeIcon)
    void checkIsAgreeIcon() {
        // The icon follows the old state: true shows the unchecked image and becomes false, and
        // false shows the checked image and becomes true.
        checkIsAgreeIcon.setImageResource(isAgree ? R.mipmap.icon_check_nomal : R.mipmap.icon_check_select);
        isAgree = !isAgree;
    }

    @Click(R.id.registerButton)
    void register() {
        phoneNum = StringUtil.getNoSpaceTextFrom(phoneNumEditText);
        code = StringUtil.getNoSpaceTextFrom(verificationCodeEditText);
        password = StringUtil.getNoSpaceTextFrom(passwordEditText);
        try {
            // Throws CheckException on invalid input, and its message is toasted; otherwise the
            // registration is posted.
            CheckUtil.checkRegisterInfo(phoneNum, code, password, isAgree);
            postRegisterInfo(code, password, phoneNum);
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }
    }

    private void postRegisterInfo(final String code, final String password, final String phoneNum) {
        ZFBLog.e(TAG, "postRegisterInfo" + "==" + phoneNum);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                // The dialog is cancelled here and shown again by doLogin, so it closes and
                // reopens between the two requests.
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                // The plaintext password from the register tap is passed on, and doLogin encrypts
                // it itself.
                doLogin(phoneNum, password);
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
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "http://backend.example/saturn/register", succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("verifyCode", code);
        params.put("mobile", phoneNum);
        // Only the password is encrypted; the phone number and the code are sent as entered.
        params.put("password", RsaUtil.encrypt2HexString(password));
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private void doLogin(final String phoneNum, final String password) {
        ZFBLog.e(TAG, "doLogin==phoneNum" + phoneNum);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                // A null user id is reported as a login failure even though registration already
                // succeeded.
                String userId = SharedPreferencesUtil.getUserIdFrom(data);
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
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        String passwordRsa = RsaUtil.encrypt2HexString(password);
        // 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "http://backend.example/saturn/login", succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        // The phone number is sent as loginCode, alongside the encrypted password.
        params.put("loginCode", phoneNum);
        params.put("password", passwordRsa);
        request.setParamsData(params);

        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Click(R.id.userProtocol)
    void lookUserProtocol() {
        startActivity(UserAgreementActivity_.class, null);
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        // This header hides its right-hand view, which the quick-login header does not do.
        hideRightView();
        setCenterTitle(getString(R.string.register));
    }

    @Override
    protected void doBackwardAction() {
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

    @Click(R.id.back)
    void goBack() {
        doBackwardAction();
    }

    /**
     * Strips every space from the password while it is typed, so typing "ab c" leaves "abc" with
     * the cursor at the end.
     */
    private TextWatcher noSpaceTextWatcher = new TextWatcher() {
        String pwdStr;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            pwdStr = s.toString();
            // Text is rewritten only when it contains a space. setText fires afterTextChanged
            // again, but the new text has no spaces, so the second pass does nothing.
            if (pwdStr.contains(" ")) {
                passwordEditText.setText(pwdStr.replace(" ", ""));
                // setText moves the cursor, so it is put back at the end and typing can continue.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key cancels pending tagged requests and finishes the activity, and the
            // event still reaches the superclass.
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
