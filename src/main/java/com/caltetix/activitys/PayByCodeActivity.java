/*
 * Collects the SMS verification code for a card payment and confirms the trade with the server.
 * onCreate reads the card, agreement, order id and amount from the intent, fills the bank and
 * phone views, and passes the agreement id, order id and amount to SendCodeButton, which then
 * supplies the tradeNo and payRequestId. Pressing next checks the code and posts it together with
 * those ids. Either outcome opens PayResultActivity flagged as a second request, with "0" for
 * success or "1" for failure. When that screen returns RESULT_OK, this activity passes RESULT_OK
 * back and finishes.
 */
package com.caltetix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.CreditCard;
import com.caltetix.marsbase.entitys.UserAgreement;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.CheckUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.SendCodeButton;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PayByCodeActivity extends BaseActivity {
    private static final String TAG = "PayByCodeActivity";
    /**
     * Request code used to open PayResultActivity; onActivityResult only acts when this code comes
     * back with RESULT_OK.
     */
    private static final int REQUEST_CODE_PAY_RESULT = 2123;
    /**
     * Keys for the intent extras that getDataFromIntent reads; onCreate and updateUi call methods
     * on the card and agreement directly, so callers must supply those extras.
     */
    public static final String INIT_PARAM_CHOOSED_CREDIT_CARD = "choosedCreditCard";
    public static final String INIT_PARAM_USER_AGREEMENT = "userAgreement";
    public static final String INIT_PARAM_ORDER_ID = "orderId";
    public static final String INIT_PARAM_PAY_AMOUNT = "payAmount";

    @ViewById
    SendCodeButton sendCodeButton;
    @ViewById
    EditText codeEditText;
    @ViewById
    ImageView bankIcon;
    @ViewById
    TextView bankInfo;
    @ViewById
    TextView phoneNumContent;

    private CreditCard creditCard;
    private UserAgreement userAgreement;
    private ProgressDialog progressDialog;

    private String orderId;
    private String code;
    private String amountStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        getDataFromIntent();
        initView();
        // Must run after getDataFromIntent has filled userAgreement, orderId and amountStr,
        // because it reads all three.
        sendCodeButton.initPayVerifyCodeButton(userAgreement.getAgreementIdStr(), orderId, amountStr);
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

    private void getDataFromIntent() {
        creditCard = (CreditCard) getIntent().getSerializableExtra(INIT_PARAM_CHOOSED_CREDIT_CARD);
        userAgreement = (UserAgreement) getIntent().getSerializableExtra(INIT_PARAM_USER_AGREEMENT);
        orderId = getIntent().getStringExtra(INIT_PARAM_ORDER_ID);
        amountStr = getIntent().getStringExtra(INIT_PARAM_PAY_AMOUNT);
    }

    private void initView() {
        setContentView(R.layout.activity_pay_by_code);
        initHeadView();
        updateUi();
    }

    private void updateUi() {
        bankIcon.setImageResource(creditCard.getResId());
        bankInfo.setText(userAgreement.getBankDetailInfo());
        phoneNumContent.setText(StringUtil.getMobileString(userAgreement.getMobile()));
    }

    @Click(R.id.next_btn)
    void clickNext() {
        // The text goes through StringUtil.getNoSpaceTextFrom before CheckUtil checks it; if
        // CheckUtil throws CheckException, its message is shown as a toast and no request is sent.
        code = StringUtil.getNoSpaceTextFrom(codeEditText);
        try {
            CheckUtil.checkVerificationCode(code);
            doConfirmTradeCode(code, orderId, userAgreement.getAgreementIdStr(), sendCodeButton.getTradeNo(),sendCodeButton.getPayRequestId());
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }
    }

    private void doConfirmTradeCode(final String code, String orderId, String agreementId, String tradeNo,String payRequestId) {
        ZFBLog.e(TAG, "doConfirmTradeCode");
        // Stops only when both ids from SendCodeButton are empty, for example when no code has
        // been requested yet; one id alone is enough to send the request.
        if(StringUtil.isNullOrEmpty(tradeNo) && StringUtil.isNullOrEmpty(payRequestId)){
            showBottomToast("请重新发送验证码！");
            return;
        }
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                // "0" and "1" are the strings that PayResultActivity.showSecondQuestPay tests,
                // where only "0" counts as success.
                showResultBy(String.valueOf(0));
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                // The result screen is opened first and the error toast is shown after it, so the
                // failure panel and the message appear together.
                showResultBy(String.valueOf(1));
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }
            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // method 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "https://wechat.rentapp.example/luna/%s/fast-confirm-trade", succeedListener, failureListener);

        // Form fields for the confirmation; tradeNo or payRequestId may still be empty here,
        // because the check above only needs one of them.
        HashMap<String, String> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        params.put("payRequestId",payRequestId);
        params.put("agreementId", agreementId);
        params.put("verifyCode", code);
        params.put("orderId", orderId);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private void showResultBy(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", code);
        // This flag makes PayResultActivity use showSecondQuestPay and skip reading the order id
        // and payRequestId extras.
        bundle.putBoolean(PayResultActivity.INIT_PARAM_IS_SECOND_QUEST_PAY,true);
        startActivityForResult(PayResultActivity_.class,bundle, REQUEST_CODE_PAY_RESULT);
    }

    @Click(R.id.backward_bt)
    void doBack() {
        doBackwardAction();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle("信用卡支付");
    }

    @Override
    protected void doBackwardAction() {
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the pay-result request closes this screen; any other result leaves
        // the user here to enter the code again.
        switch (resultCode){
            case RESULT_OK:
                if(requestCode == REQUEST_CODE_PAY_RESULT){
                    setResult(RESULT_OK);
                    doBackwardAction();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                doBackwardAction();
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
