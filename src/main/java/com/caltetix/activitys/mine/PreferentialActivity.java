/*
 * Shows the user's coupons and redeems exchange codes. onCreate sets the layout, builds the
 * adapter over an empty list and starts loadingCouponsList. That method's success callback parses
 * the response into couponList and shows either the list or the empty view. The exchange button
 * trims the typed code, and doReward posts it; a response with code 0 clears the field and reloads
 * the list through the same loadingCouponsList path. Both requests share one progress dialog and
 * are queued under TAG.
 */
package com.caltetix.activitys.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.adapters.CouponAdapter;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.CashCoupon;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PreferentialActivity extends BaseActivity {

    private static final String TAG = "PreferentialActivity";

    @ViewById
    TextView emptyView, moneyContent;

    @ViewById
    EditText codeEditText;

    @ViewById
    ListView couponsListView;

    private List<CashCoupon> couponList = new ArrayList<CashCoupon>();

    private CouponAdapter couponAdapter;

    private ProgressDialog progressDialog;

    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        // initView must run before createAdapter, because the @ViewById fields are bound only once
        // setContentView has run; couponsListView would still be null otherwise.
        initView();
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        createAdapter();
        loadingCouponsList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        setContentView(R.layout.activity_preferential);
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.preferential));
        hideRightView();
        // The right text reads "usage instructions", and goToCouponRule handles its click.
        setRightText("使用说明");
    }

    private void createAdapter() {
        couponAdapter = new CouponAdapter(this, R.layout.item_cash_coupon);
        couponsListView.setAdapter(couponAdapter);
        // The adapter starts on the empty couponList, so the list has data before the first
        // response arrives.
        couponAdapter.update(couponList);
    }

    private void loadingCouponsList() {
        ZFBLog.e(TAG, "loadingCouponsList");
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                // An empty result, whether an empty array or a blank userCouponList, leads to
                // showEmptyView; otherwise the new list is pushed to the adapter and made visible.
                couponList = getCouponListFrom(data);
                if (couponList.isEmpty()) {
                    showEmptyView();
                } else {
                    emptyView.setVisibility(View.GONE);
                    couponsListView.setVisibility(View.VISIBLE);
                    couponAdapter.update(couponList);
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                // A failed load hides the list even if an earlier load filled it, and toasts the
                // message that RequestResultEnum maps from the code.
                showEmptyView();
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "http://api.example/app/%s/userCoupon",
                succeedListener, failureListener);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    /**
     * Reads data.userCouponList as text and parses it as a CashCoupon list. For example,
     * {"data":{"userCouponList":[]}} gives the text [] and an empty list with no toast. A blank or
     * null value shows the empty-list toast and returns a new empty list.
     */
    private List<CashCoupon> getCouponListFrom(String data) {
        List<CashCoupon> couponList;
        JSONObject jsonObject = JSONObject.parseObject(data);
        JSONObject dataObject = jsonObject.getJSONObject("data");
        String couponString = dataObject.getString("userCouponList");

        if (StringUtil.isNullOrWhiteSpace(couponString)) {
            showBottomToast(CheckResultEnum.PREFERENTIAL_ERROR_EMPTY_CASH_COUPON_LIST.getMsg());
            couponList = new ArrayList<CashCoupon>();
        } else {
            couponList = JSONObject.parseObject(couponString, new TypeReference<List<CashCoupon>>() {
            }.getType());
        }

        return couponList;
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        couponsListView.setVisibility(View.GONE);
    }

    @Click(R.id.exchangeButton)
    void exchange() {
        // Spaces are stripped before the blank check, so input of only spaces gets the "please
        // enter a redemption code" toast and no request is sent.
        code = StringUtil.getNoSpaceTextFrom(codeEditText);
        if (StringUtil.isNullOrWhiteSpace(code))
            showBottomToast("请输入兑换码");
        else {
            doReward(code);
        }
    }

    private void doReward(String code) {
        ZFBLog.e(TAG, "doReward==" + "code=" + code);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                JSONObject jsonObject = JSONObject.parseObject(data);
                // Only code 0 counts as success; fastjson's getIntValue also yields 0 when the key
                // is absent.
                int status = jsonObject.getIntValue("code");
                if (status == 0) {
                    codeEditText.setText("");
                    // After the success toast the list is reloaded, so it reflects the server's
                    // state after the redemption.
                    showBottomToast("兑换成功");
                    //加载优惠券列表
                    loadingCouponsList();
                } else {
                    // A non-zero code only toasts "redemption failed", and the typed code stays in
                    // the field for another try.
                    showBottomToast("兑换失败");
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                // Unlike a failed list load, a failed redemption leaves the list and its
                // visibility unchanged.
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "http://api.example/app/%s/reward",
                succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<String, String>();
        // The code is sent as the POST form parameter code, taken from this method's argument.
        params.put("code", code);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Click(R.id.rightTextView)
    void goToCouponRule() {
        startActivity(CouponRuleActivity_.class, null);
    }

    @Click(R.id.btn_back)
    void goToBack() {
        doBackwardAction();
    }

    /**
     * Finishing goes through AppManager, the registry onCreate added this activity to.
     */
    @Override
    protected void doBackwardAction() {
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first runs doBackwardAction, then the key event still goes to the superclass, whose
        // result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
