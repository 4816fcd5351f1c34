/*
 * Pays an order through WeChat in two steps. post asks the server to create a WeChat order for the
 * order id and amount. Its success listener stores the returned prepayId and payRequestId in
 * static fields and then sends a pay request to the WeChat client. The static fields outlive this
 * object, so the screen that receives WeChat's answer can read them. A failed request, or an empty
 * data object, shows a toast and stops before WeChat is called.
 */
package com.caltetix.mars;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * WeChat payment: the server creates the WeChat order, then the WeChat client pays it and answers
 * through wxapi.WXPayEntryActivity, which queries the server with prepayId and payRequestId.
 */
public class WxPayUtil {
    private static final String TAG = "WxPayUtil";
    private static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Static and overwritten by every successful post; both are empty until the first one.
     */
    public static String prepayId = "";
    public static String payRequestId = "";

    private Activity activity;
    private IWXAPI api;

    public WxPayUtil(Activity activity) {
        this.activity = activity;
        // Registers the app id with the API object that sendReq later uses.
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
    }

    public boolean isInstalledWechat() {
        return api.isWXAppInstalled();
    }

    /**
     * Creates the WeChat order for this order and amount at the server, then hands it to WeChat.
     */
    public void post(long orderId, String amount) {
        ZFBLog.e(TAG, "post");
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                // The server wraps the order in a data object; if it is missing or has no fields,
                // the user sees the error-data message and nothing is sent to WeChat.
                JSONObject jo = JSONObject.parseObject(data).getJSONObject("data");
                if (jo == null || jo.isEmpty()) {
                    PhoneUtil.showBottomToast(activity, CheckResultEnum.ERROR_DATA.getMsg());
                    return;
                }
                prepayId = jo.getString("prepayId");
                payRequestId = jo.getString("payRequestId");
                sendPayReq();
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                // The code is turned into the user's message through RequestResultEnum, once for
                // the log and once for the toast.
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                PhoneUtil.showBottomToast(activity, errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        // method 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "https://api.rentapp.example/saturn/wxpay/%s/prepay",
                succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", String.valueOf(orderId));
        params.put("amount", amount);
        // orderId goes as its decimal text and amount as given, both as string parameters.
        request.setParamsData(params);
        // Tagged with this class's tag, so ZFBApplication.cancelPendingRequest(TAG) can cancel it.
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private void sendPayReq() {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        // Uses the prepayId just stored by the success listener, so this must run after that
        // assignment.
        req.prepayId = prepayId;
        api.sendReq(req);
    }
}
