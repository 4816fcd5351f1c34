package com.caltetix.mars;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Alipay payment: the order info for the trade number the server issued, and the SDK's pay call,
 * whose result string reaches the caller's handler as Message{what=1000, obj=result}.
 */
public class AliPayUtil {
    private static final String TAG = "AliPayUtil";
    private static final int MSG_CODE_ALIPAY_RESULT = 1000;

    private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
    private static final String SELLER = "YOUR_ALIPAY_SELLER";

    private static String outTradeNo = "";

    public static void setOutTradeNo(String tradeNo) {
        outTradeNo = tradeNo == null ? "" : tradeNo;
    }

    public static String getOutTradeNo() {
        return outTradeNo;
    }

    /**
     * The order info in the SDK's key="value"&... form. Unsigned: the app carries no merchant key,
     * and the trade number from the server names the order.
     */
    public static String getPayInfo(String subject, String body, String amount) {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"").append(PARTNER).append("\"");
        sb.append("&seller_id=\"").append(SELLER).append("\"");
        sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
        sb.append("&subject=\"").append(subject).append("\"");
        sb.append("&body=\"").append(body).append("\"");
        sb.append("&total_fee=\"").append(amount).append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    /**
     * PayTask.pay blocks, so it runs on its own thread; the result goes to handler.
     */
    public static void doAlipPay(final String payInfo, final Activity activity, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(payInfo, true);
                ZFBLog.e(TAG, result);
                Message msg = new Message();
                msg.what = MSG_CODE_ALIPAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
