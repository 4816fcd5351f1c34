/*
 * Binds a mobile number to the account using a verification code. onCreate reads actionType to
 * pick the title, binds the layout, and sets up sendCodeButton with its endpoint. It also gives
 * the button a callback that supplies the trimmed phone number at send time. The bind button trims
 * both fields, validates them with CheckUtil and posts mobile and verifyCode. For third-party
 * logins a stored flag records whether a mobile is bound, and leaving while that flag is false
 * deletes the stored login_wap data.
 */
package com.caltetix.activitys.mine.myInfo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.ActionTypeEnum;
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

@EActivity
public class BindPhoneActivity extends BaseActivity{

    private static final String TAG = "BindPhoneActivity";

    @ViewById
    EditText phoneNumEditText,verificationCodeEditText;

    @ViewById
    SendCodeButton sendCodeButton;

    /**
     * Set by bindingPhone just before bindPhone reads them into the request parameters.
     */
    String phoneNum,code;

    private ProgressDialog progressDialog;

    private int actionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        // Read before initView, since initHeadView chooses the title from it; without the extra it
        // falls back to CREATE and the plain binding title.
        actionType = getIntent().getIntExtra("actionType", ActionTypeEnum.CREATE.getCode());
        // initView must come before sendCodeButton.init, because the button field is bound only
        // when setContentView runs.
        initView();

        // 验证码点击发送
        sendCodeButton.init("http://api.example/app/%s/verify-code/bind-mobile", new SendCodeButton.OnConfirmSendCode() {
            @Override
            public void sendCode() {
                // The number is read at send time, not at setup, so the button gets whatever the
                // field holds when the user asks for a code.
                sendCodeButton.setPhoneNum(StringUtil.getNoSpaceTextFrom(phoneNumEditText));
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

    private void initView(){
        setContentView(R.layout.activity_bind_phone);
        initHeadView();
    }

    @Click(R.id.btn_back)
    void doBack() {
        doBackwardAction();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        if(actionType == ActionTypeEnum.EDIT.getCode()){
            setCenterTitle(getString(R.string.bind_new_phone));
        }else{
            setCenterTitle(getString(R.string.binding_phone));
        }
    }

    @Click(R.id.bindingPhoneBtn)
    void bindingPhone() {
        phoneNum = StringUtil.getNoSpaceTextFrom(phoneNumEditText);
        code = StringUtil.getNoSpaceTextFrom(verificationCodeEditText);
        try {
            // Both values are checked together; a failing check throws CheckException, whose
            // message is toasted, and no request is sent.
            CheckUtil.checkPhoneNumAndCode(phoneNum, code);
            bindPhone();
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }
    }

    private void bindPhone(){
        ZFBLog.e(TAG, "bindPhone");
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                showBottomToast(CheckResultEnum.PHONE_NUM_SUCCESS_BIND.getMsg());
                // The bound flag is saved before doBackwardAction, which reads it; with the flag
                // set to true, a third-party login keeps its login_wap data on this exit.
                if(SharedPreferencesUtil.isThirdPartyLogin()){
                    SharedPreferencesUtil.saveThirdPartyBindMobile(true);
                }
                doBackwardAction();
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                // On failure the mapped error is toasted, and the screen and both fields stay for
                // another try.
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "http://api.example/app/%s/mobile/bind",
                succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("verifyCode", code);
        params.put("mobile", phoneNum);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Override
    protected void doBackwardAction() {
        // Only a third-party login without a bound mobile loses login_wap; a normal login, or a
        // third-party one whose bind succeeded, keeps it.
        if(SharedPreferencesUtil.isThirdPartyLogin() && !SharedPreferencesUtil.getThirdLoginIsBindMobile()){
            SharedPreferencesUtil.deleteDataFromSharePreferences("login_wap");
        }
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same cleanup runs when the screen stops while finishing, so it also happens when the
        // screen is left without the back button, but not while the user reads the SMS elsewhere.
        if(isFinishing() && SharedPreferencesUtil.isThirdPartyLogin() && !SharedPreferencesUtil.getThirdLoginIsBindMobile()){
            SharedPreferencesUtil.deleteDataFromSharePreferences("login_wap");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same check-and-finish path, then the superclass still receives the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
