/*
 * A Volley string request that posts form-encoded parameters and turns every outcome into one of
 * two callbacks. The callback constructor puts the current user id into the URL. It then wraps the
 * callbacks in SuccListener, which reads the reply's JSON code, and ErrorListener, which turns
 * transport errors into RequestResultEnum codes. Volley reads the per-request header and parameter
 * maps through getHeaders and getParams, so setHeadersData and setParamsData take effect only if
 * called before the request is sent.
 */
package com.caltetix.marsbase.requests;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class ZFBStringRequest extends StringRequest{


    private HashMap<String, String> mHeaders = new HashMap<>();
    private HashMap<String, String> mParams = new HashMap<>();

    {
        // The instance initializer runs for every constructor, so each request starts with the
        // form content type.
        mHeaders.put("Content-Type","application/x-www-form-urlencoded");
    }

    public ZFBStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public ZFBStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * Only this constructor formats the URL and installs the callback adapters; the other two pass
     * the URL and Volley listeners straight through.
     */
    public ZFBStringRequest(int method, String url, ZFBRequestSucceed<String> mSucceedListener,
                            ZFBRequestFailure mFailureListener) {

        super(method,
                getUrl(url),
                new SuccListener(mSucceedListener,mFailureListener),
                new ErrorListener(mFailureListener));

    }

    /**
     * Puts the current user id into the URL's placeholder: "user/%s/bill" with id "42" becomes
     * "user/42/bill". A URL without a placeholder comes back unchanged, because String.format
     * ignores extra arguments.
     */
    public static String getUrl(String url){
        String id = SharedPreferencesUtil.getCurrentUserIdStr();
        return String.format(url, id);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    public void setHeadersData(HashMap<String,String> headers){
        // The default content type is put back before the caller's headers, so a caller's own
        // Content-Type entry overrides it.
        mHeaders.clear();
        mHeaders.put("Content-Type","application/x-www-form-urlencoded");
        mHeaders.putAll(headers);
    }

    public void setParamsData(HashMap<String,String> params){
        mParams.clear();
        mParams.putAll(params);
        // Logs only the parameter names, not their values.
        Log.e("StringRequest:[params]", params.keySet().toString());
    }


    /**
     * Chooses the success or failure callback from the reply's code field.
     */
    private static class SuccListener implements Response.Listener<String> {

        private static final String TAG = "ZFBStringRequest";
        private ZFBRequestFailure mFailureListener = null;
        private ZFBRequestSucceed mSucceedListener = null;

        @Override
        public void onResponse(String data) {
            JSONObject result = null;
            try {
                result = JSON.parseObject(data);
                // A reply without a code field reads as 0 here, which equals SUCCESS and so is
                // passed on as a success.
                int status = result.getIntValue("code");
                if (status == RequestResultEnum.SUCCESS.getCode()){
                    mSucceedListener.onSucceed(data);
                }else {
                    // Any nonzero code, such as -5001, goes to the failure callback unchanged, and
                    // the callback maps it to text.
                    mFailureListener.onFailure(status);
                }
            } catch (Exception e) {
                Log.e("ZFBStringRequest", "exception");
                // Only a body that is not JSON fails here; a listener's own error is not reported
                // twice.
                if (result == null) {
                    mFailureListener.onFailure(RequestResultEnum.FAILURE.getCode());
                }
            }
        }

        public SuccListener(ZFBRequestSucceed succListener,ZFBRequestFailure failureListener) {
            this.mFailureListener = failureListener;
            this.mSucceedListener = succListener;
        }

    }

    /**
     * Checks run in order, so a timeout is reported before the network and server checks.
     */
    private static class ErrorListener implements Response.ErrorListener {
        private ZFBRequestFailure mFailureListener = null;

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError instanceof TimeoutError){
                mFailureListener.onFailure(RequestResultEnum.VOLLEY_ERROR_TIME_OUT.getCode());
            } else if (volleyError instanceof NetworkError
                    || volleyError instanceof NoConnectionError){
                mFailureListener.onFailure(RequestResultEnum.VOLLEY_ERROR_NO_INTERNET.getCode());
            } else if (volleyError instanceof ServerError
                    || volleyError instanceof AuthFailureError){
                mFailureListener.onFailure(RequestResultEnum.VOLLEY_ERROR_SERVER_DOWN.getCode());
            } else {
                // Any other VolleyError, such as a ParseError, reports the generic FAILURE code
                // -100.
                mFailureListener.onFailure(RequestResultEnum.FAILURE.getCode());
            }
        }

        public ErrorListener(ZFBRequestFailure failureListener) {
            this.mFailureListener = failureListener;
        }

    }
}
