/*
 * Shows the progress of one order as a vertical timeline of steps (create, awaiting payment, pay,
 * check, bank, confirm, cancel). onCreate reads the order number and sends one POST request. The
 * success callback parses the reply into tradingStatus, and updateUi then lights icons, texts and
 * connector lines for each step the order has reached. The pay step can expand a detail panel. Its
 * connector line is resized from view heights that are measured after layout and kept in
 * lineHeights. Leaving the screen cancels any pending request by TAG.
 */
package com.caltetix.activitys.order;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.adapters.OrderPaymentBriefAdapter;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.OrderPaymentBrief;
import com.caltetix.marsbase.entitys.TradingStatus;
import com.caltetix.marsbase.enums.ArrivalTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.OrderStatusEnum;
import com.caltetix.marsbase.enums.PayStatusEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TradingStatusActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the request-queue tag, so doBackwardAction can cancel
     * exactly the requests sent from here.
     */
    private static final String TAG = "TradingStatusActivity";

    public static final String INIT_PARAM_ORDER_NO = "orderNo";

    private TradingStatus tradingStatus;
    private List<OrderPaymentBrief> orderPaymentBriefList;
    private String orderNo;
    private ProgressDialog progressDialog;
    private OrderPaymentBriefAdapter paymentBriefAdapter;
    /**
     * Passes GONE while the panel is shown and VISIBLE while it is hidden; showPayDetailInfo flips
     * isShowPayDetailInfo afterwards, so the flag and the argument stay in step.
     */
    private View.OnClickListener payDetailInfoIconListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPayDetailInfo(isShowPayDetailInfo ? View.GONE : View.VISIBLE);
        }
    };
    /**
     * Index 0 holds payLine2's own measured height, 1 the detail panel's and 2 the triangle
     * icon's. Their sum becomes payLine2's height so the line reaches past the expanded panel;
     * unmeasured entries stay 0.
     */
    private int[] lineHeights = new int[3];// size 1: payLine2 2: payDetailInfo  3: triangleIcon
    private boolean isShowPayDetailInfo = false;
    private int arriveType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderNo = getIntent().getStringExtra(INIT_PARAM_ORDER_NO);
        // Falls back to the EMPTY code when the caller sends no arrival type.
        arriveType = getIntent().getIntExtra("arriveType", ArrivalTypeEnum.EMPTY.getCode());
        progressDialog = getProgressDialog(this);
        AppManager.getAppManager().addActivity(this);
        // The content view must be set before the request is sent, because updateUi in the success
        // callback writes into the injected views.
        initView();
        loadTradingStatusBy(orderNo);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page statistics need onResume and onPause to be called in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The progress dialog is dismissed in both callbacks, so every outcome closes it.
     */
    private void loadTradingStatusBy(String orderNo) {
        ZFBLog.e(TAG, "loadTradingStatusBy===orderNo==" + orderNo);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                // A null result, from a blank tradingStatus string, leaves the timeline in its
                // layout defaults; getTradingStatusFrom has already shown a toast.
                tradingStatus = getTradingStatusFrom(data);
                if (tradingStatus != null) {
                    updateUi(tradingStatus);
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int errorCode) {
                progressDialog.cancel();
                // The code is mapped through RequestResultEnum, and the same text is both logged
                // and shown to the user.
                ZFBLog.e(TAG, "ERROR_CODE:" + errorCode + "ERROR_MSG:" + errorCodeMapping(errorCode));
                showBottomToast(errorCodeMapping(errorCode));
            }

            @Override
            public String errorCodeMapping(int errorCode) {
                return RequestResultEnum.getMsgFromCode(errorCode);
            }
        };
        // 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "https://saturn.example/saturn/%s/order/trading-status",
                succeedListener, failureListener);
        // The server expects the order number as a form parameter named orderNo.
        HashMap<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    /**
     * Decides the state from TradingStatus predicates in a fixed order. First comes unpaid, then
     * paid and cancelled, then finished-pay-and-cancel, then auditing with success, accounted or
     * failed. Each branch lights only the steps reached and hides those that do not apply.
     */
    private void updateUi(TradingStatus tradingStatus) {
        ZFBLog.e(TAG, "updateUi");
        // head begin
        createOrderTimeContent.setText(tradingStatus.getCreateTime());
        // head end
        awaitingPaymentTimeContent.setText(tradingStatus.getCreateTime());
        payTimeContent.setText(tradingStatus.getPayedTimeContent());
        // While unpaid there is no payment detail, so the row holding the expand icon is hidden.
        if (tradingStatus.notPaid()) {
            ((View) payDetailInfoIcon.getParent()).setVisibility(View.GONE);
            if (tradingStatus.isCancelOrder()) {
                showCancelAndIsHideLast(true);
                showLight(cancelLine1, awaitingPaymentLine2);
                bankRelativeLayout.setVisibility(View.GONE);
                showLight(cancelLine2, confirmLine1);
                showLight(confirmStatusIcon, confirmStatusContent);
                showLight(cancelStatusIcon, cancelStatusContent);
                confirmTimeContent.setVisibility(View.GONE);
            }
        } else {
            // This path keeps the pay and check steps hidden and goes straight from awaiting
            // payment to cancel and then refund.
            if (tradingStatus.isPaidAndCancelOrder()) {
                showCancelAndIsHideLast(true);
                showLight(cancelLine1, awaitingPaymentLine2);
                showLight(cancelStatusIcon, cancelStatusContent);
                withdraw(tradingStatus);
            } else {
                // Every paid state that is not a direct cancel shows the pay step and its payment
                // list first.
                showPayRelativeLayout();
                if (tradingStatus.finishPayAndCancel()) {
                    // Passing false keeps the pay and check layouts visible, but check is then
                    // hidden explicitly, so pay leads straight to cancel.
                    showCancelAndIsHideLast(false);
                    showLight(payLine2, payLine3);
                    showLight(cancelStatusIcon, cancelStatusContent);
                    showLight(cancelLine1);
                    checkRelativeLayout.setVisibility(View.GONE);
                    showTextLight(payTimeContent);
                    withdraw(tradingStatus);
                } else {
                    if (tradingStatus.isAuditing()) {
                        showLight(payLine2, payLine3);
                        showLight(checkStatusIcon, checkStatusContent);
                        showLight(checkLine1);
                        showTextLight(payTimeContent);
                        // Starts with the auditing label and is overwritten below when the audit
                        // has succeeded or failed.
                        checkStatusContent.setText(OrderStatusEnum.AUDITING.getDesc());
                        if (tradingStatus.isSuccess()) {
                            checkStatusContent.setText(OrderStatusEnum.SUCCESS.getDesc());
                            showLight(checkLine2, bankLine1);
                            showLight(bankStatusIcon, bankStatusContent);
                            if (tradingStatus.isAccounted()) {
                                bankStatusContent.setText(PayStatusEnum.ACCOUNTED.getDesc());
                                showLight(confirmLine1, bankLine2);
                                showLight(confirmStatusIcon, confirmStatusContent);
                            }
                        } else if (tradingStatus.isFailed()) {
                            checkStatusContent.setText(OrderStatusEnum.FAILURE.getDesc());
                            // Only the upper connector is lit on failure; the refund states below
                            // decide how far the timeline continues.
                            showLight(checkLine2, null);
                            withdraw(tradingStatus);
                        }
                    }
                }

            }
        }

    }

    /**
     * Labels the confirm step as refund completed and then lights the bank and confirm steps by
     * refund progress. The two checks are independent, so when both are true the withdrawn text
     * replaces the withdrawing text on the bank step.
     */
    private void withdraw(TradingStatus tradingStatus) {
        confirmStatusContent.setText("退款完成");
        if (tradingStatus.isWithdrawing()) {
            showLight(bankLine1, cancelLine2);
            bankStatusContent.setText(PayStatusEnum.WITHDRAWING.getDesc());
            showLight(bankStatusIcon, bankStatusContent);
            // The confirm time text only applies once the refund has been issued, so it stays
            // hidden while it is still in progress.
            confirmTimeContent.setVisibility(View.GONE);
        }
        if (tradingStatus.isWithdrawed()) {
            bankStatusContent.setText(PayStatusEnum.WITHDRAWED.getDesc());
            showLight(bankLine2, confirmLine1);
            showTextLight(confirmTimeContent);
            confirmTimeContent.setText("已发起退款,信用卡退款将在3-15个工作日内到达您的账户，请注意查看账户信息。");
            showLight(confirmStatusIcon, confirmStatusContent);
        }
    }

    private void showPayRelativeLayout() {
        // Reads from the tradingStatus field rather than a parameter, so it must only run after a
        // successful parse.
        orderPaymentBriefList = tradingStatus.getOrderPaymentBriefList();
        showLight(awaitingPaymentLine2, payLine1);
        showLight(payStatusIcon, payStatusContent);
        payDetailInfoIcon.setOnClickListener(payDetailInfoIconListener);
        paymentBriefAdapter = new OrderPaymentBriefAdapter(this);
        orderPaymentListView.setAdapter(paymentBriefAdapter);
        paymentBriefAdapter.update(orderPaymentBriefList);
        // Sizes the list to all its rows at once so every payment entry is shown without the list
        // scrolling on its own.
        PhoneUtil.setListViewHeightBasedOnChildren(orderPaymentListView);
        // To get height&width :1
        ViewTreeObserver vto = payLine2.getViewTreeObserver();
        // Heights are 0 before layout, so payLine2 is measured in a one-shot global layout
        // callback. Removing the listener needs API 16, hence the TargetApi mark. With the panel
        // closed, entries 1 and 2 are 0, so the line keeps its own height.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                payLine2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                lineHeights[0] = payLine2.getHeight();
                setPayLine2Height(lineHeights);
                ZFBLog.e(TAG, "payLine2===Height=" + payLine2.getHeight());
            }
        });
    }

    /**
     * The cancel step is always shown; isHide only controls whether the pay and check steps stay
     * visible beside it.
     */
    private void showCancelAndIsHideLast(boolean isHide) {
        int visibility = isHide ? View.GONE : View.VISIBLE;
        payRelativeLayout.setVisibility(visibility);
        checkRelativeLayout.setVisibility(visibility);
        cancelRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Marks a reached step by swapping its icon to the orange mipmap and colouring its label
     * orange.
     */
    private void showLight(ImageView icon, TextView textView) {
        icon.setImageResource(R.mipmap.icon_status_orange);
        textView.setTextColor(getResources().getColor(R.color.orange_line));
    }

    private void showLight(TextView line1) {
        showLight(line1, null);
    }

    /**
     * Unlike showLight it also makes the text visible, because the time texts may be hidden in the
     * layout.
     */
    private void showTextLight(TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(getResources().getColor(R.color.orange_line));
    }

    /**
     * Connector lines are TextViews coloured by background; a null argument is skipped, so a
     * single line can be lit.
     */
    private void showLight(TextView line1, TextView line2) {
        int color = getResources().getColor(R.color.orange_line);
        if (line1 != null) line1.setBackgroundColor(color);
        if (line2 != null) line2.setBackgroundColor(color);
    }

    @ViewById
    LinearLayout payDetailInfo;
    @ViewById
    ImageView payDetailInfoIcon;
    @ViewById
    ImageView triangleIcon;

    private void showPayDetailInfo(int visible) {
        triangleIcon.setVisibility(visible);
        payDetailInfo.setVisibility(visible);
        isShowPayDetailInfo = !isShowPayDetailInfo;
        if (!isShowPayDetailInfo) {
            // lineHeights[0] is never re-measured after the first layout, so it still holds the
            // original height even though payLine2 was stretched.
            payLine2.setHeight(lineHeights[0]);
        } else {
            // To get height&width :2
            ViewTreeObserver vto = payDetailInfo.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    payDetailInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    lineHeights[1] = payDetailInfo.getHeight();
                    setPayLine2Height(lineHeights);
                    ZFBLog.e(TAG, "payDetailInfo===Height==" + payDetailInfo.getHeight());
                }
            });

            // To get height&width :3
            ViewTreeObserver vto1 = triangleIcon.getViewTreeObserver();
            vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    triangleIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    lineHeights[2] = triangleIcon.getHeight();
                    setPayLine2Height(lineHeights);
                    ZFBLog.e(TAG, "triangleIcon===Height==" + triangleIcon.getHeight());
                }
            });
        }
    }

    /**
     * Sums all entries, so a stale or zero entry directly changes the resulting line height.
     */
    private void setPayLine2Height(int[] lineHeights) {
        int lineHeight = 0;
        for (int i = 0; i < lineHeights.length; i++) {
            lineHeight = lineHeight + lineHeights[i];
        }
        payLine2.setHeight(lineHeight);
    }

    /**
     * The reply nests tradingStatus as a JSON string under data, so it is parsed twice. A blank
     * string gives a toast and returns null, which callers must check.
     */
    private TradingStatus getTradingStatusFrom(String data) {
        String jsonStr = JSONObject.parseObject(data).getJSONObject("data").getString(
                "tradingStatus");
        TradingStatus tempTradingStatus = null;
        if(StringUtil.isNullOrWhiteSpace(jsonStr)) showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
        else {
            tempTradingStatus = JSONObject.parseObject(jsonStr, new TypeReference<TradingStatus>() {
            }.getType());
        }
        return tempTradingStatus;
    }

    //UI Part
    @ViewById
    TextView payStatusContent;
    @ViewById
    TextView payTimeContent;
    @ViewById
    TextView confirmStatusContent;
    @ViewById
    TextView confirmTimeContent;
    @ViewById
    ImageView confirmStatusIcon;
    @ViewById
    ImageView cancelStatusIcon;
    @ViewById
    TextView confirmLine1;
    @ViewById
    TextView checkStatusContent;
    @ViewById
    ImageView checkStatusIcon;
    @ViewById
    ImageView payStatusIcon;
    @ViewById
    TextView bankStatusContent;
    @ViewById
    ListView orderPaymentListView;
    @ViewById
    TextView bankLine1;
    @ViewById
    TextView cancelStatusContent;
    @ViewById
    TextView cancelLine1;
    @ViewById
    TextView bankLine2;
    @ViewById
    TextView cancelLine2;
    @ViewById
    TextView payLine1;
    @ViewById
    TextView payLine2;
    @ViewById
    TextView payLine3;
    @ViewById
    TextView awaitingPaymentLine1;
    @ViewById
    TextView awaitingPaymentLine2;
    @ViewById
    TextView cancelCheckStatusContent;
    @ViewById
    ImageView cancelCheckStatusIcon;
    @ViewById
    ImageView bankStatusIcon;
    @ViewById
    TextView checkLine1;
    @ViewById
    TextView checkLine2;
    @ViewById
    TextView cancelCheckLine1;
    @ViewById
    TextView cancelCheckLine2;
    @ViewById
    TextView createOrderTimeContent;
    @ViewById
    TextView awaitingPaymentContent;
    @ViewById
    TextView awaitingPaymentTimeContent;
    @ViewById
    RelativeLayout payRelativeLayout;
    @ViewById
    RelativeLayout cancelCheckRelativeLayout;
    @ViewById
    RelativeLayout checkRelativeLayout;
    @ViewById
    RelativeLayout bankRelativeLayout;
    @ViewById
    RelativeLayout confirmRelativeLayout;
    @ViewById
    LinearLayout awaitingPaymentStatus;
    @ViewById
    ImageView awaitingPaymentStatusIcon;
    @ViewById
    LinearLayout cancelCheckStatus;
    @ViewById
    RelativeLayout cancelRelativeLayout;

    private void initView() {
        setContentView(R.layout.activity_trading_status);
        // Binds the shared header views and sets the screen title, which reads "trading status".
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle("交易状态");
    }

    @Click(R.id.back_btn)
    void doBack() {
        doBackwardAction();
    }

    /**
     * Pending requests are cancelled before the activity is finished, so their callbacks do not
     * update views that are going away.
     */
    @Override
    protected void doBackwardAction() {
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(TradingStatusActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the header back button before default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }

}
