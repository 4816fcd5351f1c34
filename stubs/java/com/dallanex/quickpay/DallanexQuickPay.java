/*
 * Stand-in for the quick-pay SDK's DallanexQuickPay (the SDK can't be had). It takes no money:
 * requestPayWithBind starts the stand-in's own DallanexActivity for result, which finishes at
 * once and hands the caller's onActivityResult the extras umpResultCode, umpResultMessage and
 * orderId. The code is "1001" (cancelled, unpaid) unless a test sets nextResultCode to "0000"
 * (paid).
 */
package com.dallanex.quickpay;

import android.app.Activity;
import android.content.Intent;

import com.dallanex.creditcard.android.DallanexActivity;

public class DallanexQuickPay {

    /** umpResultCode of the next payment: "1001" cancelled unless a test sets "0000" (paid). */
    public static String nextResultCode = "1001";

    public static void requestPayWithBind(Activity activity, String tradeNo, String userId, String cardType,
                                          String bankCode, UmpPayInfoBean payInfo, int requestCode) {
        Intent intent = new Intent(activity, DallanexActivity.class);
        intent.putExtra("tradeNo", tradeNo);
        intent.putExtra("userId", userId);
        intent.putExtra("cardType", cardType);
        intent.putExtra("bankCode", bankCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
