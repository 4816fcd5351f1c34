/*
 * Stand-in for the quick-pay SDK's DallanexActivity, its payment screen (the SDK can't be had).
 * It shows nothing and takes no money: it finishes at once with the result extras umpResultCode
 * (DallanexQuickPay.nextResultCode: "1001" cancelled unless a test sets "0000"), umpResultMessage
 * and orderId (the tradeNo it was started with). Needs a manifest entry.
 */
package com.dallanex.creditcard.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallanex.quickpay.DallanexQuickPay;

public class DallanexActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = DallanexQuickPay.nextResultCode == null ? "1001" : DallanexQuickPay.nextResultCode;
        Intent data = new Intent();
        data.putExtra("umpResultCode", code);
        data.putExtra("umpResultMessage", "0000".equals(code) ? "支付成功" : "用户取消支付");
        data.putExtra("orderId", getIntent().getStringExtra("tradeNo"));
        setResult("0000".equals(code) ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
