/*
 * A login screen offering account/password login and third-party login through the Sina and QQ
 * helper classes. For password login, passwordLogin validates a UserAccount and doLoginInfo posts
 * the account with an RSA-encrypted password. A response carrying a user id is stored, and the
 * screen closes with RESULT_OK. The helpers report third-party logins by sending a Message to
 * handler with the profile in its Bundle. The handler copies those values into static fields and
 * calls doThirdPartyLogin, which either returns RESULT_OK or opens phone binding. Both requests
 * are queued with TAG, the tag that doBackwardAction passes to cancelPendingRequest when the
 * screen closes.
 */
package com.caltetix.activitys.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.mine.myInfo.BindPhoneActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.QQLogin;
import com.caltetix.mars.R;
import com.caltetix.mars.SinaLogin;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.ThirdPartyResult;
import com.caltetix.marsbase.entitys.UserAccount;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.enums.UserFromEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.RsaUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    @ViewById
    EditText userNameEditText;

    @ViewById
    EditText passwordEditText;

    @ViewById
    Button loginButton;

    @ViewById
    RelativeLayout sinaLoginButton;

    @ViewById
    RelativeLayout qqLoginButton;

    @ViewById
    TextView forgetPassword;

    @ViewById
    TextView noPasswordLogin;

    @ViewById
    RelativeLayout titleHead;

    private SinaLogin sinaLogin;

    private QQLogin qqLogin;

    /**
     * Bundle keys the login helpers' messages must use for nickname, avatar and authorization id.
     */
    public static final String THIRD_LOGIN_NAME = "thirdLoginName";
    public static final String THIRD_LOGIN_PHOTO = "thirdLoginPhoto";
    public static final String THIRD_LOGIN_UID = "uId";

    private UserAccount userAccount;

    /**
     * Shown when a request starts and cancelled in every success and failure callback.
     */
    private ProgressDialog progressDialog;


    private static Context context;

    private ThirdPartyResult thirdPartyResult;

    /**
     * Filled by getThirdLoginInfoFrom immediately before doThirdPartyLogin reads them; being
     * static, they are shared by all instances.
     */
    private static String thirdLoginName;//昵称nickname
    private static String thirdLoginPhoto;//头像
    private static String thirdLoginUid;//授权id uid

    private String loginAccount;

    private String password;

    /**
     * Message.what codes: 1 selects the Sina source code and 2 the QQ one; any other code is
     * ignored.
     */
    public static final int MSG_CODE_SINA_LOGIN = 1;
    public static final int MSG_CODE_QQ_LOGIN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        context = this;
        initView();
        // handler is a field initializer, so it already exists here; the helpers post their
        // results back to it.
        sinaLogin = new SinaLogin(context, handler);
        qqLogin = new QQLogin(context, handler);
        userAccount = new UserAccount();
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
        setContentView(R.layout.activity_login);
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.login));
        hideRightView();
        setLeftImageResource(R.mipmap.icon_close);
        setRightText(getString(R.string.register));
    }

    /**
     * 新浪、QQ登录Handler，获取结果,跳转至绑定手机号，
     * 如果已经绑定手机号，返回
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_SINA_LOGIN:
                    // Must run first, because the next call reads the static fields this one sets.
                    getThirdLoginInfoFrom(msg);
                    doThirdPartyLogin(thirdLoginUid, thirdLoginName, thirdLoginPhoto, UserFromEnum.Sina.getCodeStr());
                    break;
                case MSG_CODE_QQ_LOGIN:
                    getThirdLoginInfoFrom(msg);
                    doThirdPartyLogin(thirdLoginUid, thirdLoginName, thirdLoginPhoto, UserFromEnum.QQ.getCodeStr());
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Posts the profile and its source code. On success it parses thirdPartyResult, saves it and
     * refreshes home data. An account with a bound mobile closes with RESULT_OK; otherwise
     * BindPhoneActivity_ is opened and this screen closes without a result.
     */
    private void doThirdPartyLogin(final String outId, final String nickName, final String photo, final String userFromCode) {
        ZFBLog.e(TAG, "doThirdPartyLogin==outId=" + outId + "from=" + userFromCode);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {

            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                thirdPartyResult = getThirdPartyResultFrom(data);
                // A null result keeps the screen open and shows the source-specific failure
                // message.
                if (thirdPartyResult == null) {
                    showBottomToast(ThirdPartyResult.getLoginFaildMsg(userFromCode));
                    return;
                }
                SharedPreferencesUtil.saveThirdPartyInfo(thirdPartyResult);
                BaseActivity.RefreshHomeData();
                if (thirdPartyResult.isBindMobile()) {
                    setResult(RESULT_OK);
                    doBackwardAction();
                } else {
                    startActivity(BindPhoneActivity_.class, null);
                    doBackwardAction();
                }
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int error_code) {
                progressDialog.cancel();
                // Failure codes are turned into user messages through RequestResultEnum.
                ZFBLog.e(TAG, "ERROR_CODE:" + error_code + "ERROR_MSG:" + errorCodeMapping(error_code));
                showBottomToast(errorCodeMapping(error_code));
            }

            @Override
            public String errorCodeMapping(int error_code) {
                return RequestResultEnum.getMsgFromCode(error_code);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(
                Request.Method.POST
                , "http://api.example/login/third-party"
                , succeedListener
                , failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nickName", nickName);
        params.put("userFromCode", userFromCode);
        params.put("outId", outId);
        params.put("photo", photo);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    /**
     * The response nests thirdPartyResult as a JSON string inside data, so it is parsed a second
     * time. A blank string shows the data-error toast and yields null.
     */
    private ThirdPartyResult getThirdPartyResultFrom(String result) {
        JSONObject jsonObject = JSONObject.parseObject(result);
        String data = jsonObject.getJSONObject("data").getString("thirdPartyResult");
        if (StringUtil.isNullOrWhiteSpace(data)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            return null;
        } else {
            return JSONObject.parseObject(data, new TypeReference<ThirdPartyResult>() {
            });
        }
    }

    /**
     * Copies the three Bundle strings into the static fields; a missing key leaves its field null.
     */
    private static void getThirdLoginInfoFrom(Message msg) {
        thirdLoginName = msg.getData().getString(THIRD_LOGIN_NAME);
        thirdLoginPhoto = msg.getData().getString(THIRD_LOGIN_PHOTO);
        thirdLoginUid = msg.getData().getString(THIRD_LOGIN_UID);
        ZFBLog.e(TAG, thirdLoginPhoto + "===" + thirdLoginName + "====" + thirdLoginUid);
    }

    @Click(R.id.loginButton)
    void passwordLogin() {
        // Both inputs are read with spaces stripped by StringUtil before validation.
        loginAccount = StringUtil.getNoSpaceTextFrom(userNameEditText);
        password = StringUtil.getNoSpaceTextFrom(passwordEditText);
        userAccount.setLoginAccount(loginAccount);
        userAccount.setPassword(password);
        try {
            // An invalid account or password throws CheckException carrying the user message, and
            // no request is sent.
            userAccount.checkPasswordLogin();
            doLoginInfo(userAccount);
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }
    }

    private void doLoginInfo(final UserAccount userAccount) {
        ZFBLog.e(TAG, "doLoginInfo");
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                // The toast reports failure for a null or empty id. Whenever the id isn't null, it
                // is stored, home data is refreshed and the screen closes with RESULT_OK.
                String uID = SharedPreferencesUtil.getUserIdFrom(data);
                showBottomToast(StringUtil.isNullOrEmpty(uID)
                        ? CheckResultEnum.LOGIN_FAILED.getMsg() : CheckResultEnum.LOGIN_SUCCESS.getMsg());
                if (uID != null) {
                    SharedPreferencesUtil.saveUserId(uID);
                    BaseActivity.RefreshHomeData();
                    setResult(RESULT_OK);
                    doBackwardAction();
                }
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int error_code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + error_code + "ERROR_MSG:" + errorCodeMapping(error_code));
                showBottomToast(errorCodeMapping(error_code));
            }

            @Override
            public String errorCodeMapping(int error_code) {
                return RequestResultEnum.getMsgFromCode(error_code);
            }
        };
        // Only the hex string from RsaUtil goes out, under "password", with the account under
        // "loginCode".
        String passwordRsa = RsaUtil.encrypt2HexString(userAccount.getPassword());
        ZFBStringRequest request = new ZFBStringRequest(
                Request.Method.POST
                , "http://api.example/login"
                , succeedListener
                , failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginCode", userAccount.getLoginAccount());
        params.put("password", passwordRsa);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Click(R.id.rightTextView)
    void goToRegister() {
        startActivity(RegisterActivity_.class, null);
    }

    @Click(R.id.noPasswordLogin)
    void goToNoPwdQuickLogin() {
        startActivity(NoPwdQuickLoginActivity_.class, null);
    }

    @Click(R.id.forgetPassword)
    void forgetPassword() {
        startActivity(RetrievePasswordActivity_.class, null);
    }

    @Click(R.id.qqLoginButton)
    void doQQLogin() {
        qqLogin.doQQLogin();
    }

    @Click(R.id.sinaLoginButton)
    void sinaLogin() {
        sinaLogin.doSinaLogin();
    }

    /**
     * The Sina SSO flow completes its authorization from this activity result; the result is
     * forwarded only once the helper has an SSO handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sinaLogin.getSsoHandler() != null)
            sinaLogin.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
    }

    @Click(R.id.leftImageView)
    void goBack() {
        doBackwardAction();
    }

    /**
     * Besides finishing, passes TAG, the tag both login requests are queued with, to
     * cancelPendingRequest.
     */
    @Override
    protected void doBackwardAction() {
        AppManager.getAppManager().finishActivity(this);
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through doBackwardAction and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }

}
