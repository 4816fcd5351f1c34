/*
 * Stand-in for the WeChat SDK's WXAPIFactory (the SDK can't be had). The handle it makes talks to
 * no WeChat client and takes no money: a payment request is answered at once by starting the
 * app's <package>.wxapi.WXPayEntryActivity with an intent that handleIntent turns into a PayResp,
 * cancelled (-2) by default. Only test code may set nextPayErrCode to 0 (paid).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /** errCode of the next payment answer: -2 cancelled unless a test sets 0 (paid) or -1 (failed). */
    public static int nextPayErrCode = -2;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {
        private static final String EXTRA_RESP_TYPE = "wxapi_standin_resp_type";
        private static final String EXTRA_ERR_CODE = "wxapi_standin_err_code";
        private static final String EXTRA_PREPAY_ID = "wxapi_standin_prepay_id";

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (context == null || req == null || req.getType() != 5) {
                return false;
            }
            // The WeChat client answers a payment by starting the app's pay entry screen.
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_RESP_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, nextPayErrCode);
            intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getIntExtra(EXTRA_RESP_TYPE, 0) != 5) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
            handler.onResp(resp);
            return true;
        }
    }
}
