/*
 * Stand-in for the Alipay SDK's PayTask (the SDK can't be had). It takes no money and opens no
 * cashier: pay answers with a result string in the SDK's usual form, cancelled by default.
 * Only test code may set nextResultStatus to "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * The resultStatus the next pay answers with. "6001" (cancelled by the user) unless a test
     * sets "9000" (paid), "8000" (awaiting confirmation), "6002" (network error) or "4000" (failed).
     */
    public static String nextResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like the real call, so callers run it off the main thread. A paid answer echoes the
     * order info with success="true" in its result part, as the real gateway does.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = nextResultStatus == null ? "6001" : nextResultStatus;
        String result = "";
        if ("9000".equals(status)) {
            result = (orderInfo == null ? "" : orderInfo) + "&success=\"true\"";
        }
        return "resultStatus={" + status + "};memo={" + memoFor(status) + "};result={" + result + "}";
    }

    private static String memoFor(String status) {
        if ("9000".equals(status)) {
            return "";
        } else if ("8000".equals(status)) {
            return "正在处理中";
        } else if ("6001".equals(status)) {
            return "用户中途取消";
        } else if ("6002".equals(status)) {
            return "网络连接出错";
        }
        return "订单支付失败";
    }
}
