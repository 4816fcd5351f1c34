/*
 * Shows the payment voucher for an order and lets the user save it as an image. onCreate reads the
 * order number from the INIT_PARAM_ORDER_NO extra defined by OrderDetailActivity and lays out the
 * screen; onResume then requests the voucher, so it reloads each time the screen returns to the
 * front. The success callback parses data.paymentVoucher into the paymentVoucher field and fills
 * the text views, and the save button captures the proof layout through ScreenShot.shoot. Leaving
 * cancels requests queued under TAG and finishes through AppManager.
 */
package com.caltetix.activitys.order;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.PaymentVoucher;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.ScreenShot;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PayProofActivity extends BaseActivity {
    private static final String TAG = "PayProofActivity";
    private String orderNo;
    /**
     * Starts as an empty voucher and is replaced by each response, becoming null when the response
     * has no paymentVoucher; only the success callback reads it.
     */
    private PaymentVoucher paymentVoucher = new PaymentVoucher();
    private ProgressDialog progressDialog;

    @ViewById
    Button saveProofButton;

    @ViewById
    TextView payerNameContent;

    @ViewById
    TextView payeeAccountContent;

    @ViewById
    TextView createTimeContent;

    @ViewById
    TextView payTimeContent;

    @ViewById
    TextView arriveTimeContent;

    @ViewById
    TextView orderStatusContent;

    @ViewById
    TextView amountContent;

    @ViewById
    TextView serviceFeeContent;

    @ViewById
    TextView billingNumContent;

    @ViewById
    LinearLayout proof;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        // Like OrderDetailActivity, this requires extras carrying the order number; the load
        // itself waits for onResume.
        orderNo = getIntent().getExtras().getString(OrderDetailActivity.INIT_PARAM_ORDER_NO);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Loading here instead of in onCreate refetches each time the activity resumes, including
        // when returning from another screen.
        loadingPaymentVoucher(orderNo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void loadingPaymentVoucher(String orderNo) {
        ZFBLog.e(TAG, "loadingPaymentVoucher==orderNo=" + orderNo);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                paymentVoucher = getPaymentVoucherBy(data);

                if (paymentVoucher != null) {
                    updateUi(paymentVoucher);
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

        // Queued under TAG so doBackwardAction can cancel it if the user leaves before the
        // response arrives.
        ZFBStringRequest mRequest = new ZFBStringRequest(1,
                "https://api.example/saturn/%s/order/payment-voucher", succeedListener, failureListener);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(OrderDetailActivity.INIT_PARAM_ORDER_NO, orderNo);

        mRequest.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(mRequest, TAG);
    }

    /**
     * Maps the voucher into the views: the order number to billingNumContent, payee detail info to
     * the account field, handle money to the service fee, and the payed and payout times to the
     * pay and arrive times.
     */
    private void updateUi(PaymentVoucher paymentVoucher) {
        billingNumContent.setText(paymentVoucher.getOrderNo());
        payeeAccountContent.setText(paymentVoucher.getPayeeDetailInfo());
        amountContent.setText(paymentVoucher.getAmountStr());
        serviceFeeContent.setText(paymentVoucher.getHandleMoneyStr());
        payerNameContent.setText(paymentVoucher.getPayerName());
        orderStatusContent.setText(paymentVoucher.getOrderStateStr());
        createTimeContent.setText(paymentVoucher.getCreateTime());
        payTimeContent.setText(paymentVoucher.getPayedTime());
        arriveTimeContent.setText(paymentVoucher.getPayoutTime());
    }

    /**
     * Reads data.paymentVoucher as JSON text; a null or blank value shows the data-error toast and
     * returns null, so the views keep their previous contents.
     */
    private PaymentVoucher getPaymentVoucherBy(String data) {
        JSONObject jsonData = JSONObject.parseObject(data);
        String jsonPaymentVoucher = jsonData.getJSONObject("data").getString("paymentVoucher");

        if (StringUtil.isNullOrWhiteSpace(jsonPaymentVoucher)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            return null;
        }

        PaymentVoucher paymentVoucher = JSONObject.parseObject(jsonPaymentVoucher,
                new TypeReference<PaymentVoucher>() {
                }.getType());

        return paymentVoucher;
    }

    private void initView() {
        setContentView(R.layout.activity_pay_proof);
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.payment_proof));
        // No right-hand header action on this screen, unlike the detail screen's more icon.
        hideRightView();
    }

    @Override
    protected void doBackwardAction() {
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

    @Click(R.id.btn_header_back_textview)
    void backOnClick() {
        doBackwardAction();
    }

    @Click(R.id.bt_savepayproof)
    void saveProof() {
        // Passes the proof LinearLayout and this activity to ScreenShot.shoot.
        ScreenShot.shoot(this, proof);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the header back button both route through doBackwardAction.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
