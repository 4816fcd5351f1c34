/*
 * Shows the outcome of a payment: a waiting panel with a 60-second countdown, then a success or a
 * failure panel. onCreate takes one of three paths from the intent: an alipay_result string
 * checked through AliPayResult, a second-request code sent by PayByCodeActivity, or a
 * first-request code that starts a query-order-state request. Each success path ends in
 * onCheckPay.onSuccess, which adds this payment to the paid total taken from
 * CheckoutCounterActivity_.cashier and sets goToMain once the total matches the gross amount.
 * doBackwardAction uses goToMain to choose between finishing only this screen and
 * AppManager.finishUpActivity, and it does nothing while the waiting panel is visible.
 */
package com.caltetix.activitys;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.mine.myInfo.DoRealNameActivity_;
import com.caltetix.mars.AliPayResult;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.BigDecimal;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PayResultActivity extends BaseActivity {
    private static final String TAG = "PayResultActivity";
    public static final String INIT_PARAM_IS_SECOND_QUEST_PAY = "isSecondQuestPay";

    @ViewById
    Button rePayButton;
    @ViewById
    Button confirmButton;
    @ViewById
    Button doRealNameButton;
    @ViewById
    TextView failContent;
    @ViewById
    TextView secondContent;

    @ViewById
    RelativeLayout waitingDialog;
    @ViewById
    RelativeLayout failDialog;
    @ViewById
    LinearLayout successDialog;
    @ViewById
    ProgressBar progressBar;
    @ViewById
    LinearLayout realNameArea;

    /**
     * The three amounts are overwritten in onCreate from the static cashier and payAmount of
     * CheckoutCounterActivity_.
     */
    private BigDecimal grossAmount = new BigDecimal();
    private BigDecimal paidAmount = new BigDecimal();
    private BigDecimal payAmount = new BigDecimal();

    private MyCountDownTimer timer;
    // for zhifubao
    private String alipayResult;
    private AliPayResult payResult;
    /**
     * Stays true only when onCreate finds a non-blank alipay_result extra.
     */
    private boolean isAlipay = true;
    /**
     * Set by onCheckPay when the total is fully paid or the payment failed; doBackwardAction then
     * closes more than this screen.
     */
    private boolean goToMain;
    private String resultCode;
    private String orderId;
    private String payRequestId;

    private boolean isSecondQuestPay = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_pay_result);
        initHeadView();
        goToMain = false;
        alipayResult = getIntent().getStringExtra("alipay_result");
        isSecondQuestPay = getIntent().getBooleanExtra(INIT_PARAM_IS_SECOND_QUEST_PAY,false);
        // A missing or blank alipay_result selects the code-based paths, which call equals on
        // resultCode, so that extra must be present.
        if (StringUtil.isNullOrWhiteSpace(alipayResult)) {
            isAlipay = false;
            resultCode = getIntent().getStringExtra("resultCode");
            // A second-request result comes from PayByCodeActivity after it has confirmed the
            // trade, so no order id or payRequestId is read for it.
            if (!isSecondQuestPay) {
                orderId = getIntent().getStringExtra("orderId");
                payRequestId = getIntent().getStringExtra("payRequestId");
            }
        } else {
            payResult = new AliPayResult(alipayResult, this);
        }
        grossAmount = CheckoutCounterActivity_.cashier.formatedGrossAmount();
        paidAmount = CheckoutCounterActivity_.cashier.formatedPaidMoney();
        // Parses the static payAmount string and rounds it to two decimals, for example "1200.5"
        // becomes 1200.50; a null or non-numeric string makes Double.parseDouble throw.
        payAmount = BigDecimal.getInstance(Double.parseDouble(CheckoutCounterActivity_.payAmount)).toFixed(2);
        // Sixty seconds with one-second ticks; it is built before the show methods below because
        // they call timer.start.
        timer = new MyCountDownTimer(60000L, 1000L);
        if (isAlipay) {
            showAlipayResult(payResult);
        } else {
            if(isSecondQuestPay){
                showSecondQuestPay(resultCode);
            }else {
                showFirstQuestPayResult();
            }
        }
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

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from writing to views after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private void showSecondQuestPay(String code) {
        if(code.equals(String.valueOf(0))){
            waitingDialog.setVisibility(View.VISIBLE);
            timer.start();
            // onSuccess calls timer.onFinish at once, so the waiting panel shown just above is
            // hidden again right away.
            onCheckPay.onSuccess();
        }else {
            onCheckPay.onFailed();
        }
    }

    private class MyCountDownTimer extends CountDownTimer {


        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining time is shown in whole seconds, for example 45300 ms left gives 45300
            // / 1000 = 45, shown as "(45s)".
            secondContent.setText(String.format("请稍等(%ss)", (millisUntilFinished / 1000L) ));
        }

        @Override
        public void onFinish() {
            // onCheckPay also calls this directly to hide the waiting panel once a result is
            // known. Calling it also cancels the countdown.
            cancel();
            waitingDialog.setVisibility(View.GONE);
        }
    }


    /**
     * Shared by all three result paths: the AliPayResult check, showSecondQuestPay and the
     * query-order-state callbacks.
     */
    private AliPayResult.onCheckPay onCheckPay = new AliPayResult.onCheckPay() {
        @Override
        public void onSuccess() {
            timer.onFinish();
            successDialog.setVisibility(View.VISIBLE);
            // For example, paid 800.00 plus this payment of 400.00 gives 1200.00; against a gross
            // amount of 1200.00 that matches exactly and the first branch runs.
            paidAmount = paidAmount.add(payAmount);
            if (paidAmount.doubleValue().compareTo(grossAmount.doubleValue()) == 0) {
                goToMain = true;
                // Only the alipay path, for an account that still needs real-name checking, shows
                // the real-name area and stays open; every other complete payment closes itself
                // after 2 seconds.
                if (isAlipay && SharedPreferencesUtil.getCurrAccountIsNeedRealName()) {
                    realNameArea.setVisibility(View.VISIBLE);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doBackwardAction();
                        }
                    }, 2000);
                }
            } else {
                // Partly paid: after 2 seconds the new total is written back to the cashier and
                // RESULT_OK is returned so the calling screen can take the next payment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CheckoutCounterActivity_.cashier.setPaidMoney(paidAmount.doubleValue());
                        setResult(RESULT_OK);
                        doBackwardAction();
                    }
                }, 2000);
            }
        }

        @Override
        public void onFailed() {
            // A failure also sets goToMain, so leaving this screen uses finishUpActivity.
            goToMain = true;
            timer.onFinish();
            failDialog.setVisibility(View.VISIBLE);
        }
    };

    private void showFirstQuestPayResult() {
        // Only "0000" starts the server query; any other code shows the failure panel, where
        // "1001" gets a cancellation message and other codes keep the layout's text.
        if (resultCode.equals("0000")) {
            waitingDialog.setVisibility(View.VISIBLE);
            timer.start();
            queryOrderState(orderId, payRequestId);
        } else {
            if (resultCode.equals("1001")) {
                failContent.setText("用户取消付款！");
            }
            waitingDialog.setVisibility(View.GONE);
            failDialog.setVisibility(View.VISIBLE);
        }
    }

    private void showAlipayResult(AliPayResult aliPayResult) {
        if (aliPayResult.isSuccess()) {
            waitingDialog.setVisibility(View.VISIBLE);
            timer.start();
            payResult.checkIsSuccessPay(onCheckPay);
        } else {
            // Each known failure kind sets its own message; any other kind keeps the text from the
            // layout.
            if (aliPayResult.isInternetError()) {
                failContent.setText("网络连接出错，稍后重试！");
            } else if (aliPayResult.isAwaiting()) {
                failContent.setText("等待支付结果确认中！");
            } else if (aliPayResult.isCancelOrder()) {
                failContent.setText("用户取消付款！");
            }
            waitingDialog.setVisibility(View.GONE);
            failDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No progress dialog is used here because the waiting panel is already showing; the success
     * callback ignores the response body.
     */
    private void queryOrderState(String orderId, String payRequestId) {
        ZFBLog.e(TAG, "queryOrderState");
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                onCheckPay.onSuccess();
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int code) {
                // The failure panel is shown before the error toast.
                onCheckPay.onFailed();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // method 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "https://wechat.rentapp.example/luna/%s/query-order-state", succeedListener, failureListener);

        HashMap<String, String> param = new HashMap<>();
        param.put("orderId", orderId);
        param.put("payRequestId",payRequestId);
        request.setParamsData(param);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Click(R.id.repay_button)
    void rePay() {
        doBackwardAction();
    }

    @Click(R.id.confirm_button)
    void confirmButton() {
        doBackwardAction();
    }

    @Click(R.id.do_real_name_button)
    void doRealNameButton() {
        startActivity(DoRealNameActivity_.class, null);
    }

    @Click(R.id.backward_bt)
    void doBackWard() {
        doBackwardAction();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle("支付状态");
    }

    @Override
    protected void doBackwardAction() {
        // The back, repay and confirm actions are all ignored while the result is pending;
        // onCheckPay hides the panel through timer.onFinish, and after that they work again.
        if (waitingDialog.getVisibility()==View.VISIBLE) return;
        RefreshHomeData();
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        // goToMain chooses between closing only this screen and calling
        // AppManager.finishUpActivity.
        if (!goToMain) {
            AppManager.getAppManager().finishActivity(this);
        } else {
            AppManager.getAppManager().finishUpActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is still passed to the superclass even when doBackwardAction returned early
        // because the waiting panel was visible.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                doBackwardAction();
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
