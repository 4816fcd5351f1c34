package com.caltetix.mars;

import android.content.Context;

import com.caltetix.activitys.CheckoutCounterActivity;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;

import java.util.HashMap;

/**
 * The Alipay SDK's result string, resultStatus={9000};memo={...};result={...}. 9000 is paid,
 * 8000 awaiting confirmation, 6001 cancelled, 6002 a network error. A paid answer is still
 * confirmed with the app's server before it counts.
 */
public class AliPayResult {
    private static final String TAG = "AliPayResult";

    private String resultStatus = "";
    private String memo = "";
    private String result = "";

    public AliPayResult(String rawResult, Context context) {
        if (rawResult != null) {
            resultStatus = getValue(rawResult, "resultStatus");
            memo = getValue(rawResult, "memo");
            result = getValue(rawResult, "result");
        }
        ZFBLog.e(TAG, "resultStatus=" + resultStatus + " memo=" + memo);
    }

    /**
     * The text between key={ and its closing }, which ends at the next "};" or at the last "}".
     */
    private static String getValue(String raw, String key) {
        String open = key + "={";
        int start = raw.startsWith(open) ? 0 : raw.indexOf(";" + open);
        if (start < 0) {
            return "";
        }
        start = raw.indexOf(open, start) + open.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < start ? "" : raw.substring(start, end);
    }

    public boolean isSuccess() {
        return "9000".equals(resultStatus);
    }

    public boolean isAwaiting() {
        return "8000".equals(resultStatus);
    }

    public boolean isCancelOrder() {
        return "6001".equals(resultStatus);
    }

    public boolean isInternetError() {
        return "6002".equals(resultStatus);
    }

    /**
     * The trade number the order was paid under: out_trade_no in the result, else the one last
     * set on AliPayUtil.
     */
    private String getOutTradeNo() {
        String key = "out_trade_no=\"";
        int start = result.indexOf(key);
        if (start >= 0) {
            start += key.length();
            int end = result.indexOf('"', start);
            if (end > start) {
                return result.substring(start, end);
            }
        }
        return AliPayUtil.getOutTradeNo();
    }

    /**
     * Asks the server whether the order was paid: success only when it confirms (code 0).
     */
    public void checkIsSuccessPay(final onCheckPay listener) {
        if (!isSuccess()) {
            listener.onFailed();
            return;
        }
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                listener.onSuccess();
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                listener.onFailed();
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // method 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "https://wechat.rentapp.example/luna/%s/query-order-state",
                succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", CheckoutCounterActivity.cashier == null ? "" : CheckoutCounterActivity.cashier.getOrderIdStr());
        params.put("payRequestId", getOutTradeNo());
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    public interface onCheckPay {
        void onSuccess();

        void onFailed();
    }
}
