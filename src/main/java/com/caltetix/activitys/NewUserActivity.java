/*
 * Shows the newcomer task checklist (real-name check, first rent payment, mobile binding and
 * invitation), and greys out the tasks the server reports as done. On each resume it reads the
 * login flag from shared preferences. When the user is logged in, it queues a request tagged with
 * TAG, and that request's success callback parses the reply into noviceActivity and restyles the
 * buttons. Every click handler reads the shared isLogin and noviceActivity: it sends a logged-out
 * user to the login screen, skips a task already marked done, or else opens the screen for that
 * task.
 */
package com.caltetix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.login.LoginActivity_;
import com.caltetix.activitys.mine.GiftBagActivity_;
import com.caltetix.activitys.mine.myInfo.BindPhoneActivity_;
import com.caltetix.activitys.mine.myInfo.DoRealNameActivity_;
import com.caltetix.activitys.payrent.PayRentActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.ContractInfo;
import com.caltetix.marsbase.entitys.NoviceActivity;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class NewUserActivity extends BaseActivity {
    private static final String TAG = "NewUserActivity";

    private static final int REQUEST_CODE_DO_LOGIN = 1232;

    @ViewById
    Button realNameButton;
    @ViewById
    Button payButton;
    @ViewById
    Button bindMobileButton;
    @ViewById
    Button inviteButton;

    /**
     * Starts as an empty NoviceActivity so the click handlers can read it before any server reply
     * arrives, or when a load fails; each successful load replaces it.
     */
    private NoviceActivity noviceActivity = new NoviceActivity();
    private ProgressDialog progressDialog;
    /**
     * Cached only in onResume; the click handlers rely on this copy and do not read the
     * preferences again.
     */
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG,"onCreate");
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Read again on every resume, so returning from the login screen picks up the new state
        // and starts the load.
        isLogin = SharedPreferencesUtil.isLogin();
        if(isLogin){
            loadingNoviceActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The progress dialog is shown before the request is queued, and both callbacks cancel it, so
     * it stays up until one of them runs.
     */
    private void loadingNoviceActivity() {
        ZFBLog.e(TAG, "loadingNoviceActivity");
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                noviceActivity = getNoviceActivityFrom(data);
                updateUi(noviceActivity);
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

        // method 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "https://saturn.rentapp.example/saturn/%s/novice-activity", succeedListener, failureListener);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    /**
     * Only moves buttons to the done style and never back, so a false flag leaves the button as
     * the layout defined it; the bind and pay buttons also get new text, while the real-name
     * button keeps its label.
     */
    private void updateUi(NoviceActivity noviceActivity) {
        if (noviceActivity.isBindMobile()) {
            setButtonEnable(bindMobileButton);
            bindMobileButton.setText("已绑定");
        }
        if (noviceActivity.isFirstPay()) {
            setButtonEnable(payButton);
            payButton.setText("已付租");
        }
        if (noviceActivity.isRealName())
            setButtonEnable(realNameButton);
    }

    /**
     * Takes the data.noviceActivity field of the reply as JSON text and parses it into a
     * NoviceActivity; when that text is blank it shows the ERROR_DATA message and returns an empty
     * object, so updateUi always gets a non-null value.
     */
    private NoviceActivity getNoviceActivityFrom(String data) {
        String jsonStr = JSONObject.parseObject(data).getJSONObject("data").getString("noviceActivity");
        NoviceActivity noviceActivity;
        if (StringUtil.isNullOrWhiteSpace(jsonStr)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            noviceActivity = new NoviceActivity();
        } else {
            noviceActivity = JSONObject.parseObject(jsonStr, new TypeReference<NoviceActivity>() {
            }.getType());
        }
        return noviceActivity;
    }

    private void initView() {
        setContentView(R.layout.activity_new_user);
    }

    /**
     * Gives a button the gray stroked background and gray text that updateUi uses to mark a task
     * as done.
     */
    private void setButtonEnable(Button button) {
        button.setBackgroundResource(R.drawable.btn_round_stoke_gray);
        button.setTextColor(getResources().getColor(R.color.text_gray));
        button.setEnabled(true);
    }

    @Override
    protected void initHeadView() {

    }

    @Click(R.id.pay_button)
    void clickPayButton() {
        if (isNeedDoLogin())return;
        if(noviceActivity.isFirstPay())return;
        // The payment screen receives an empty contract through this static field on
        // ZFBApplication.
        ZFBApplication.mContractInfo = new ContractInfo();
        startActivity(PayRentActivity_.class, null);
    }

    @Click(R.id.real_name_button)
    void clickRealNameButton() {
        if (isNeedDoLogin())return;
        if(noviceActivity.isRealName())return;
        startActivity(DoRealNameActivity_.class, null);
    }

    @Click(R.id.bind_mobile_button)
    void clickBindMobileButton() {
        if (isNeedDoLogin())return;
        if(noviceActivity.isBindMobile())return;
        startActivity(BindPhoneActivity_.class, null);
    }

    @Click(R.id.invite_button)
    void clickInviteButton() {
        // Has no done check, so the invite screen opens every time a logged-in user taps it.
        if (isNeedDoLogin())return;
        startActivity(GiftBagActivity_.class, null);
    }

    /**判断是否需要登陆
     *
     * @return  true 表示需要登陆
     * */
    private boolean isNeedDoLogin(){
        boolean isNeed = false;
        if(!isLogin){
            startActivity(LoginActivity_.class,null);
            isNeed = true;
        }
        return isNeed;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Click(R.id.backward)
    void backward() {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction() {
        // Requests queued under TAG are cancelled before the activity finishes, so a late reply
        // does not update this screen after it closes.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs doBackwardAction and is still passed to the superclass, whose return
        // value is used.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                doBackwardAction();
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
