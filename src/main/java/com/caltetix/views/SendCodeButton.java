/*
 * Button that requests an SMS verification code by POST and then locks itself for a 60-second
 * countdown. init wires clicks to a phone-number request sent to the given URL, while
 * initPayVerifyCodeButton wires them to a payment-code request carrying agreement, order and
 * amount; whichever of the two is called last owns the click listener. Both paths show the shared
 * progress dialog, queue the request under the class tag, and on success start the shared
 * TimeCount, whose ticks disable the button and whose finish re-enables it. The payment path also
 * stores payRequestId and tradeNo from the response so callers can read them afterwards.
 */
package com.caltetix.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.CheckUtil;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.HashMap;

public class SendCodeButton extends Button {
    private static final String TAG = "SendCodeButton";
    /**
     * Target of the phone-number request; set by init and read only by getVerifyCode.
     */
    private String url;
    /**
     * Null until setPhoneNum is called, and read at click time, so a number set during the
     * OnConfirmSendCode callback is the one validated and sent.
     */
    private String phoneNum;
    private Context context;
    private ProgressDialog progressDialog;
    private String agreementId;
    private String orderId;
    private String amount;
    /**
     * Both start empty and are overwritten only by a successful payment-code response, so the
     * getters return empty strings before that.
     */
    private String payRequestId = "";
    private String tradeNo = "";
    /**
     * One countdown of 60,000 ms ticking every 1,000 ms, created in the constructor and shared by
     * both request paths and sendFailure.
     */
    private TimeCount timeCount;

    public SendCodeButton(Context context) {
        this(context, null);
    }

    public SendCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        progressDialog = new ProgressDialog(context);
        if (timeCount != null) timeCount.onFinish();
        timeCount = new TimeCount(60000, 1000);   // 构造CountDownTimer对象
    }

    /**
     * Stores the URL and makes each click first run the caller's sendCode, then validate phoneNum
     * and request a code; a CheckException only shows its message as a toast, so nothing is sent.
     */
    public void init(String url, final OnConfirmSendCode onConfirmSendCode) {
        this.url = url;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before validation so the caller can supply the number through setPhoneNum
                // at this point.
                onConfirmSendCode.sendCode();
                try {
                    CheckUtil.checkPhoneNum(phoneNum);
                    getVerifyCode(phoneNum);
                } catch (CheckException e) {
                    PhoneUtil.showBottomToast(context, e.getMsg());
                }
            }
        });
    }

    /**
     * Replaces any listener set by init: every later click requests a payment code with these
     * three stored values.
     */
    public void initPayVerifyCodeButton(String agreementId, String orderId, String amount) {
        this.agreementId = agreementId;
        this.orderId = orderId;
        this.amount = amount;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayVerifyCode();
            }
        });
    }

    /**
     * A response whose data object is missing or empty shows a network-error toast and leaves the
     * button enabled; otherwise the two ids are stored and the countdown starts.
     */
    private void getPayVerifyCode() {
        progressDialog.show();
        ZFBRequestSucceed<String> requestSucceed = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String response) {
                progressDialog.cancel();
                ZFBLog.e(TAG, response);
                JSONObject resultJsonObject = JSONObject.parseObject(response);
                JSONObject dataJsonObject = resultJsonObject.getJSONObject("data");
                if (dataJsonObject == null || dataJsonObject.isEmpty()) {
                    PhoneUtil.showBottomToast(context, "网络异常，请稍后重试！");
                } else {
                    payRequestId = dataJsonObject.getString("payRequestId");
                    tradeNo = dataJsonObject.getString("tradeNo");
                    PhoneUtil.showBottomToast(context, "验证码已发送，注意查收！");
                    timeCount.start();
                }
            }
        };
        ZFBRequestFailure requestFailure = new ZFBRequestFailure() {
            @Override
            public void onFailure(int errorCode) {
                progressDialog.cancel();
                // Shows the failure text and puts the button back into its retry state.
                sendFailure();
                ZFBLog.e(TAG, "ERROR_CODE:" + errorCode + "ERROR_MSG:" + errorCodeMapping(errorCode));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // 1: POST
        ZFBStringRequest zfbStringRequest = new ZFBStringRequest(1, "https://wechat.rental.example/luna/%s/fast-verify-code", requestSucceed, requestFailure);
        HashMap<String, String> params = new HashMap<>();
        params.put("agreementId", agreementId);
        params.put("orderId", orderId);
        params.put("amount", amount);
        zfbStringRequest.setParamsData(params);
        // Tagging with TAG puts this request in the shared application queue under the same tag as
        // the phone-code request.
        ZFBApplication.getInstance().addToRequestQueueWithTag(zfbStringRequest, TAG);
    }

    /**
     * Calls onFinish directly, which only sets the retry label and re-enables the button.
     */
    private void sendFailure() {
        PhoneUtil.showBottomToast(context, "验证码发送失败,请重新发送！");
        timeCount.onFinish();
    }

    public String getPayRequestId() {
        return payRequestId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String phoneNum) {
        ZFBLog.e(TAG, "getVerifyCode===" + phoneNum);
        progressDialog.show();
        // The response body is only logged; any success callback counts as sent and starts the
        // countdown.
        ZFBRequestSucceed<String> requestSucceed = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String response) {
                progressDialog.cancel();
                ZFBLog.e(TAG, response);
                PhoneUtil.showBottomToast(context, "验证码已发送，注意查收！");
                timeCount.start();
            }
        };
        ZFBRequestFailure requestFailure = new ZFBRequestFailure() {
            @Override
            public void onFailure(int errorCode) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + errorCode + "ERROR_MSG:" + errorCodeMapping(errorCode));
                // The mapped error message is shown to the user, whereas the payment path shows a
                // fixed failure text.
                PhoneUtil.showBottomToast(context, errorCodeMapping(errorCode));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // 1: POST
        ZFBStringRequest zfbStringRequest = new ZFBStringRequest(1, url, requestSucceed, requestFailure);
        HashMap<String, String> params = new HashMap<>();
        // Only the number is posted, under the key mobile.
        params.put("mobile", phoneNum);
        zfbStringRequest.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(zfbStringRequest, TAG);
    }

    // 点击发送验证码时先回调此方法
    public interface OnConfirmSendCode {
        void sendCode();
    }

    /**
     * Drives the button label: each tick disables the button and shows the whole seconds left, and
     * finishing re-enables it with the retry label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            setText("重新发送");
            setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the fraction, so 59,400 ms remaining shows 59秒后重试.
            setText(millisUntilFinished / 1000 + "秒后重试");
            setEnabled(false);
        }
    }
}
