/*
 * Runs a checkout screen that pays an order described by a Cashier passed in the starting intent.
 * It shows the due and paid amounts, caps the editable amount, lets the user tick one payment way
 * and sends the payment on. onCreate reads the intent into fields before building views, and
 * onResume refreshes the amounts from the static cashier. The pay button checks the amount and the
 * way. WeChat goes through WxPayUtil, Alipay first asks the server for a prepay id and then hands
 * off to AliPayUtil with this screen's handler, and the other ways open PaymentActivity_. The back
 * key, the back button and the cancel dialogs all go through doBackwardAction or cancelOrder,
 * which drop network requests tagged with TAG.
 */
package com.caltetix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.mars.AliPayUtil;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.WxPayUtil;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.BillingPlan;
import com.caltetix.marsbase.entitys.Cashier;
import com.caltetix.marsbase.entitys.HomeData;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.PayWayEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.BigDecimal;
import com.caltetix.marsbase.utils.CheckUtil;
import com.caltetix.marsbase.utils.DateUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.AmountEditText;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.dialog.MiddleDialog;

import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CheckoutCounterActivity extends BaseActivity {

    @ViewById
    TextView tvMsg;
    @ViewById
    TextView tvDollar;
    @ViewById
    LinearLayout llPay;
    @ViewById
    LinearLayout llChoose;
    @ViewById
    RelativeLayout wechatPayPicker;
    @ViewById
    RelativeLayout alipayPicker;
    @ViewById
    ImageView imageViewWechat;
    @ViewById
    ImageView imageViewAlipay;
    @ViewById
    RelativeLayout unionPayPicker;
    @ViewById
    ImageView imageViewUnion;
    @ViewById
    RelativeLayout quickPayPicker;
    @ViewById
    ImageView imageViewQuickPay;
    @ViewById
    ImageView ivUnionPay;
    @ViewById
    TextView shouldPayContent;
    @ViewById
    TextView paidContent;
    @ViewById
    AmountEditText payAmountEditText;
    /**
     * Filled in initView; the array order (WeChat, Alipay, Union, Quick) is what choosePayWay
     * indexes with code minus one.
     */
    private ImageView[] checkBoxs;

    private ProgressDialog progressDialog;
    /**
     * Stays at the EMPTY code until the user ticks a way; clickNextStep refuses to pay while it is
     * still EMPTY.
     */
    private int choosedId = PayWayEnum.EMPTY.getCode();
    /**
     * Only set when the screen was opened from the main activity with the dialog flag; otherwise
     * null, which makes onCancelOrderButtonListener just go back.
     */
    private BillingPlan billingPlan;
    private WxPayUtil wxPay;
    private boolean isFromMain;
    private boolean isNeedShowDialog;
    /**
     * Copied from cashier in updateUi and given to the amount field as its upper limit.
     */
    private BigDecimal maxAmount = new BigDecimal();

    private static final String TAG = "CheckoutCounterActivity";
    private static final int MESSAGE_CODE_UPDATE_UI = 222;
    /**
     * Extra keys shared with the screens this one starts or is started by; the intent must carry a
     * Cashier under INIT_PARAM_CASHIER.
     */
    public static final String INIT_PARAM_CHOOSED_PAY_WAY = "payWay";
    public static final String INIT_PARAM_PAY_AMOUNT = "payAmount";
    public static final String INIT_PARAM_IS_FROM_MAIN_ACTIVITY = "isFromMainActivity";
    public static final String INIT_PARAM_BILLING_PLAN_POSITION = "position";
    public static final String INIT_PARAM_ORDER_ID = "orderId";
    public static final String INIT_PARAM_ALIPAY_RESULT = "alipay_result";
    public static final String INIT_PARAM_IS_NEED_SHOW_DIALOG = "isNeedShowDialog";
    public static final String INIT_PARAM_CASHIER = "cashier";
    private boolean isTodayArrival;

    /**
     * Static, so handler and listener code reads the cashier from the most recently created
     * checkout screen.
     */
    public static Cashier cashier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        // Registers with AppManager, whose finishUpActivity and finishActivity calls later close
        // this screen.
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        // Must run before initView, since initView hides pickers based on isTodayArrival read
        // here.
        getDataFromIntent();
        wxPay = new WxPayUtil(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so returning from a payment screen resets the amount field to the
        // cashier's maximum.
        updateUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getDataFromIntent() {
        // Both flags default to false, which sends back navigation down the plain finishActivity
        // branch.
        isFromMain = getIntent().getBooleanExtra(INIT_PARAM_IS_FROM_MAIN_ACTIVITY, false);
        isNeedShowDialog = getIntent().getBooleanExtra(INIT_PARAM_IS_NEED_SHOW_DIALOG, false);
        cashier = (Cashier) getIntent().getSerializableExtra(INIT_PARAM_CASHIER);
        isTodayArrival = cashier.isTodayArrival();
        // The position indexes ZFBApplication.homeDataList. It defaults to 0 when absent, so the
        // first home entry's billing plan is used.
        if (isFromMain && isNeedShowDialog) {
            int position = getIntent().getIntExtra(INIT_PARAM_BILLING_PLAN_POSITION, 0);
            HomeData homeData = ZFBApplication.homeDataList.get(position);
            billingPlan = homeData.getBillingPlan();
        }
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle("安居通收银台");
        hideRightView();
    }

    private void updateUi() {
        shouldPayContent.setText(cashier.getGrossAmountStr());
        paidContent.setText(cashier.getPaidMoneyStr());
        maxAmount = cashier.getMaxAmount();
        //限定输入框能输入的最大金额
        payAmountEditText.hasMaxAmount(maxAmount);
        payAmountEditText.setText(cashier.getMaxAmountStr());
        if (cashier.isShowDialog()) {
            ZFBLog.e(TAG, "isShowDialog");
            // The "继续" button has no listener and just closes the dialog; "否" runs
            // onCancelOrderButtonListener.
            MiddleDialog.createTwoBtnDialog(this, "不能使用现金券，是否继续支付", "继续", null, "否", onCancelOrderButtonListener);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_checkout_counter);
        initHeadView();
        checkBoxs = new ImageView[]{imageViewWechat, imageViewAlipay, imageViewUnion, imageViewQuickPay};
        // Same-day-arrival orders hide the WeChat, quick and union pickers, leaving Alipay as the
        // only visible choice.
        if (isTodayArrival) {
            wechatPayPicker.setVisibility(View.GONE);
            quickPayPicker.setVisibility(View.GONE);
            unionPayPicker.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after the custom backward action and does not reach super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void doBackwardAction() {
        // Pending requests tagged TAG are dropped so a late response does not act on a screen that
        // is closing.
        RefreshHomeData();
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        // The dialog flag takes precedence over isFromMain. Its confirm button calls
        // finishUpActivity rather than finishing only this screen.
        if (isNeedShowDialog) {
            MiddleDialog.createOneBtnDialog(this, "您的订单已生成，您可在我的账单－交易详情内取消订单，重新生成新订单。", "知道了", onConfirmButtonListener);
        } else if (isFromMain) {
            AppManager.getAppManager().finishUpActivity();
        } else {
            AppManager.getAppManager().finishActivity(this);
        }
    }

    /**
     * Shared by the cannot-use-voucher dialog and the Alipay after-16:30 dialog as the decline
     * action. It cancels the server order when a billing plan is known.
     */
    private MiddleDialog.OnConfirmButtonListener onCancelOrderButtonListener = new MiddleDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            if (billingPlan == null) {
                doBackwardAction();
            } else {
                cancelOrder(billingPlan);
            }
        }
    };

    private MiddleDialog.OnConfirmButtonListener onConfirmButtonListener = new MiddleDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            AppManager.getAppManager().finishUpActivity();
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A message with what 1000 is expected to carry a String in obj, which is
                // forwarded to PayResultActivity_ under INIT_PARAM_ALIPAY_RESULT.
                case 1000:
                    Bundle bundle = new Bundle();
                    bundle.putString(INIT_PARAM_ALIPAY_RESULT, (String) msg.obj);
                    startActivity(PayResultActivity_.class, bundle);
                    break;
                // Re-reads the static cashier into the views, the same refresh onResume does.
                case MESSAGE_CODE_UPDATE_UI:
                    updateUi();
                    break;
            }
        }
    };

    /**
     * Shows the progress dialog, then posts the billing plan's UUID. Both outcomes close the
     * dialog and leave the checkout screen; on failure the mapped message is toasted first.
     */
    private void cancelOrder(BillingPlan billingPlan) {
        ZFBLog.e(TAG, "cancelOrder");
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {

            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                ZFBApplication.getInstance().cancelPendingRequest(TAG);
                AppManager.getAppManager().finishActivity();
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int requestResultCode) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + requestResultCode + "ERROR_MSG:" + errorCodeMapping(requestResultCode));
                showBottomToast(errorCodeMapping(requestResultCode));
                // Finishes by class, so every open checkout screen instance is closed even though
                // the cancel failed.
                AppManager.getAppManager().finishActivity(CheckoutCounterActivity_.class);
            }

            @Override
            public String errorCodeMapping(int requestResultCode) {
                return RequestResultEnum.getMsgFromCode(requestResultCode);
            }

        };

        ZFBStringRequest request = new ZFBStringRequest(1, "https://api.rentapp.example/saturn/%s/billingPlan/cancel-order/unpaid",
                succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("billingPlanUUID", billingPlan.getUuid());
        request.setParamsData(params);
        // Tagging with TAG lets doBackwardAction and the success path cancel this request together
        // with any others from this screen.
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Click(R.id.imageViewAlipay)
    void chooseAlipay() {
        choosePayWay(PayWayEnum.ALIPAY.getCode());
    }

    @Click(R.id.imageViewWechat)
    void chooseWechatPay() {
        choosePayWay(PayWayEnum.WECHATPAY.getCode());
    }

    @Click(R.id.imageViewUnion)
    void chooseUnionPay() {
        choosePayWay(PayWayEnum.UNIONPAY.getCode());
    }

    @Click(R.id.imageViewQuickPay)
    void chooseQuickPay() {
        choosePayWay(PayWayEnum.QUICKPAYMENT.getCode());
    }

    public static String payAmount = null;

    /**
     * Validates in a fixed order. CheckUtil.checkAmount throws CheckException on a bad amount,
     * whose message is toasted, and only after that is the missing payment way reported.
     */
    @Click(R.id.btn_pay)
    void clickNextStep() {
        try {
            // Stored in the static field so confirmButtonListener can reuse the same amount after
            // the time warning.
            payAmount = StringUtil.getNoSpaceTextFrom(payAmountEditText);
            CheckUtil.checkAmount(payAmount);
            if (choosedId == PayWayEnum.EMPTY.getCode()) {
                showBottomToast("请选择付款方式");
                return;
            }
            if (choosedId == PayWayEnum.WECHATPAY.getCode()) {
                if (wxPay.isInstalledWechat()) {
                    wxPay.post(cashier.getOrderId(), payAmount);
                } else {
                    showBottomToast("您还未安装微信哦");
                }
            } else if (choosedId == PayWayEnum.ALIPAY.getCode()) {
                // For same-day arrival after the cut-off, the user must confirm first. Confirming
                // resumes via confirmButtonListener, and declining goes to the order-cancel path.
                if (isTodayArrival && checkCurrTime()) {
                    MiddleDialog.createTwoBtnDialog(this, "现在已过16:30,您支付的款项可能无法当天到账，是否确定支付？", "确定支付", confirmButtonListener, "取消", onCancelOrderButtonListener);
                } else {
                    getAlipayTradeNo(payAmount, cashier.getOrderIdStr());
                }
            } else {
                // Any way other than EMPTY, WeChat or Alipay, which is the union and quick codes,
                // reaches here.
                doUnionPayOrQuickPay(choosedId, payAmount, cashier.getOrderId());
            }
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }
    }

    /**
     * Builds today's 16:30 by formatting the current date as yyyy-MM-dd and appending T16:30:00.
     * It returns true when DateUtil.distanceMin from now to that moment is negative, which the
     * Alipay branch reports as past 16:30.
     */
    private boolean checkCurrTime() {
        String dateStr = DateUtil.format(new Date(), "yyyy-MM-dd");
        Date date = DateUtil.fromString(dateStr + "T16:30:00", null);
        return DateUtil.distanceMin(new Date(), date) < 0;
    }

    private MiddleDialog.OnConfirmButtonListener confirmButtonListener = new MiddleDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            getAlipayTradeNo(payAmount, cashier.getOrderIdStr());
        }
    };

    /**
     * Asks the server for a prepay id for this order and amount, then starts the Alipay SDK flow
     * with handler as the result receiver.
     */
    private void getAlipayTradeNo(final String amount, String orderId) {
        ZFBLog.e(TAG, "getAlipayTradeNo");
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {

            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                JSONObject jo = JSONObject.parseObject(data)
                        .getJSONObject("data");
                // A response whose data object is missing or empty is reported as ERROR_DATA and
                // no payment starts.
                if (jo == null || jo.isEmpty()) {
                    showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
                } else {
                    String prepayId = jo.getString("prepayId");
                    // The prepay id must be stored before getPayInfo, which builds the payment
                    // string around it. The amount comes from the static payAmount, not this
                    // method's amount parameter.
                    AliPayUtil.setOutTradeNo(prepayId);
                    String payInfo = AliPayUtil.getPayInfo("安居通-房租", "付房租", payAmount);
                    AliPayUtil.doAlipPay(payInfo, CheckoutCounterActivity.this, handler);
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int requestResultCode) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + requestResultCode + "ERROR_MSG:" + errorCodeMapping(requestResultCode));
                showBottomToast(errorCodeMapping(requestResultCode));
            }

            @Override
            public String errorCodeMapping(int requestResultCode) {
                return RequestResultEnum.getMsgFromCode(requestResultCode);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(1, "https://api.rentapp.example/saturn/netpay/%s/alipay/prepay",
                succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("amount", amount);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Click(R.id.btnBack)
    void onClickBack() {
        doBackwardAction();
    }

    /**
     * Ticks the box whose index equals the code minus one and clears the rest. For example, a code
     * of 2 checks checkBoxs[1], imageViewAlipay, and resets the WeChat, Union and Quick boxes. A
     * code matching no index leaves every box cleared.
     */
    private void choosePayWay(int choosedId) {
        this.choosedId = choosedId;
        int length = checkBoxs.length;
        for (int i = 0; i < length; i++) {
            if (i == choosedId - 1) {
                checkBoxs[i].setImageResource(R.mipmap.checkbox_d);
            } else {
                checkBoxs[i].setImageResource(R.mipmap.checkbox_normal);
            }
        }
    }

    /**
     * Passes the way code, the amount string and the numeric order id to PaymentActivity_, which
     * carries on with the union or quick payment.
     */
    private void doUnionPayOrQuickPay(int choosedId, String payAmountStr, long orderId) {
        Bundle bundle = new Bundle();
        bundle.putInt(INIT_PARAM_CHOOSED_PAY_WAY, choosedId);
        bundle.putString(INIT_PARAM_PAY_AMOUNT, payAmountStr);
        bundle.putLong(INIT_PARAM_ORDER_ID, orderId);
        startActivity(PaymentActivity_.class, bundle);
    }

    @Click(R.id.tvMsg)
    void clickHelpIcon() {
        // The help text tells the user that large single amounts can be limited by the payment
        // channel and may be paid in several parts.
        MiddleDialog.createOneBtnDialog(this, "当单笔金额过大时，会受到支付通道的限制，您可以分多次付清", "知道了", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
