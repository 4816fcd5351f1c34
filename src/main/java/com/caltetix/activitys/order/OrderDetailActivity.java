/*
 * Shows one order fetched by its number and drives the actions available on it. onCreate reads the
 * order number from the launching intent and requests the order detail; the success callback
 * parses the JSON response into the shared orderDetail field and fills the views, and the status,
 * pay and more handlers check that field before acting. Depending on the order's flags, the pay
 * button either opens the proof screen or requests a cashier and opens the checkout counter, and a
 * contract prompt can fetch contract detail and open one of three contract editors. A RESULT_OK
 * back from an editor reloads the order, and leaving cancels pending requests tagged with TAG
 * before finishing.
 */
package com.caltetix.activitys.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.CheckoutCounterActivity_;
import com.caltetix.activitys.payrent.FillInHouseContractActivity_;
import com.caltetix.activitys.payrent.HouseContractActivity_;
import com.caltetix.activitys.payrent.ShopOrOfficeContractActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.Cashier;
import com.caltetix.marsbase.entitys.Contract;
import com.caltetix.marsbase.entitys.ContractDetail;
import com.caltetix.marsbase.entitys.ContractInfo;
import com.caltetix.marsbase.entitys.OrderDetail;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.dialog.BottomDialog;
import com.caltetix.views.dialog.MiddleDialog;
import com.caltetix.views.dialog.TransactionDetailDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class OrderDetailActivity extends BaseActivity {
    /**
     * Extra keys shared with the screens this activity starts; PayProofActivity reads its order
     * number under INIT_PARAM_ORDER_NO, and the same key doubles as the request parameter name for
     * the order number.
     */
    public static final String INIT_PARAM_ORDER_NO = "orderNo";
    public static final String INIT_PARAM_ARRIVE_TYPE = "arriveType";

    private static final String TAG = "OrderDetailActivity";
    /**
     * Request code given to all three contract editors; onActivityResult matches it to reload the
     * order after an edit returns RESULT_OK.
     */
    private static final int REQUEST_CODE_ADD_CONTRACT = 219;
    private String orderNo;
    /**
     * Set to an empty OrderDetail while a load is in flight, then replaced by the parsed response,
     * or by null when the response has no usable orderDetail; the click handlers guard on null.
     */
    private OrderDetail orderDetail;
    private ProgressDialog progressDialog;

    @ViewById
    TextView statusContent;

    @ViewById
    RelativeLayout orderDetailTop;

    @ViewById
    TextView amountContent;

    @ViewById
    TextView payeeDetailContent;

    @ViewById
    TextView payTimeContent;

    @ViewById
    TextView arriveTimeContent;

    @ViewById
    TextView serviceFeeContent;

    @ViewById
    TextView useCouponContent;

    @ViewById
    TextView orderNumContent;

    @ViewById
    TextView createTimeContent;

    @ViewById
    TextView houseAddressContent;

    @ViewById
    TextView payMsg;

    @ViewById
    TextView payContent;

    @ViewById
    RelativeLayout payRelativeLayout;

    @ViewById
    Button payButton;

    /**
     * Opens the trading status screen with the order number and the order's arrival type; it is
     * bound to statusContent only in updateUi, so it can fire only after a detail has been shown.
     */
    private View.OnClickListener statusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (orderDetail == null) {
                return;
            }
            Bundle bundle = getOrderNoBundle(INIT_PARAM_ORDER_NO, orderNo);
            bundle.putInt(INIT_PARAM_ARRIVE_TYPE, orderDetail.getArrivalType());
            startActivity(TradingStatusActivity_.class, bundle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        // getExtras() is expected to be non-null here: the activity must be started with an
        // INIT_PARAM_ORDER_NO extra.
        orderNo = getIntent().getExtras().getString(INIT_PARAM_ORDER_NO);
        // initView sets the content view first, so the views exist by the time the detail response
        // arrives and updateUi writes into them.
        initView();
        loadOrderDetail(orderNo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired so the analytics library can
        // record this page's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    void initView() {
        setContentView(R.layout.activity_order_detail);
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.order_detail));
        setRightImageResource(R.mipmap.icon_more);
    }

    private void loadOrderDetail(String orderNo) {
        ZFBLog.e(TAG, "loadOrderDetail==orderNo" + orderNo);
        // Resets the field to an empty placeholder before the request; the success callback
        // replaces it with the parsed order or with null.
        orderDetail = new OrderDetail();
        // The dialog is cancelled in both the success and failure callbacks, so either outcome
        // closes it.
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                orderDetail = getOrderDetailFrom(data);
                if (orderDetail != null) {
                    updateUi(orderDetail);
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        // Requests are queued under TAG so doBackwardAction can cancel every pending one when the
        // screen closes.
        ZFBStringRequest mRequest = new ZFBStringRequest(1,
                "https://api.example/saturn/%s/orderDetail", succeedListener, failureListener);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(INIT_PARAM_ORDER_NO, orderNo);

        mRequest.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(mRequest, TAG);
    }

    /**
     * Expects a body shaped as {data: {orderDetail: ...}}; fastjson's getString returns the nested
     * object as JSON text, and a null or blank value shows the data-error toast and yields null,
     * so the caller skips updateUi.
     */
    private OrderDetail getOrderDetailFrom(String data) {
        JSONObject jsonData = JSONObject.parseObject(data);
        String jsonOrderDetail = jsonData.getJSONObject("data").getString("orderDetail");

        if (StringUtil.isNullOrWhiteSpace(jsonOrderDetail)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            return null;
        }

        // The anonymous TypeReference subclass captures OrderDetail as the target type for
        // fastjson's parse.
        OrderDetail detail = JSONObject.parseObject(jsonOrderDetail, new TypeReference<OrderDetail>() {
        }.getType());

        return detail;
    }

    /**
     * Builds a fresh Bundle holding a single string extra; both callers pass INIT_PARAM_ORDER_NO
     * as the key.
     */
    private Bundle getOrderNoBundle(String initParamOrderNo, String orderNo) {
        Bundle bundle = new Bundle();
        bundle.putString(initParamOrderNo, orderNo);
        return bundle;
    }

    /**
     * Copies the parsed fields into the views, then picks the bottom bar state: a finished order
     * shows the bar with the amount hidden and fixed label texts, otherwise the pay button hides
     * when no payment is needed and a contract prompt is created when a contract must be added.
     */
    private void updateUi(final OrderDetail orderDetail) {
        amountContent.setText(orderDetail.getAmountMoneyStr());
        statusContent.setText(orderDetail.getOrderStateDesc());
        payeeDetailContent.setText(orderDetail.getPayeeDetail());
        payTimeContent.setText(orderDetail.getPayTime());
        arriveTimeContent.setText(orderDetail.getArriveTimeDesc());
        serviceFeeContent.setText(orderDetail.getServiceFee());
        useCouponContent.setText(orderDetail.getUseCoupon());
        orderNumContent.setText(orderDetail.getOrderNo());
        createTimeContent.setText(orderDetail.getCreateTime());
        houseAddressContent.setText(orderDetail.getHouseAddr());
        // The status listener is attached only here, so tapping the status does nothing until a
        // detail has been shown.
        statusContent.setOnClickListener(statusListener);

        payMsg.setText(orderDetail.getPayMsg());
        payContent.setText(orderDetail.getPayAmountStr());

        // isFinishOrder is the same test pay() uses, so in this state the button leads to
        // PayProofActivity.
        if (orderDetail.isFinishOrder()) {
            payRelativeLayout.setVisibility(View.VISIBLE);
            payContent.setVisibility(View.GONE);
            payMsg.setText("租房凭证");
            payButton.setText("立即查看");
        } else {
            if (!orderDetail.isNeedPay()) {
                payButton.setVisibility(View.GONE);
            }

            if (orderDetail.isNeedAddContract()) {
                // Confirming the prompt fetches the contract named by this order's contract UUID;
                // the parameter is final so the anonymous listener can read it.
                new TransactionDetailDialog(this, new TransactionDetailDialog.TransactionDetailDialogListener() {
                    @Override
                    public void OnConfirmButtonListener() {
                        loadingContractDetail(orderDetail.getContractUUID());
                    }
                });
            }
        }
    }

    /**
     * Fetches contract detail for the given UUID; on success it stores the ContractInfo and opens
     * the matching editor through addContractBy.
     */
    private void loadingContractDetail(String contractUuid) {
        ZFBLog.e(TAG, "loadingContractDetail==contractUuid=" + contractUuid);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                ContractDetail contractDetail = getContractDetailFrom(data);

                if (contractDetail != null) {
                    // Stored in the static ZFBApplication.mContractInfo before addContractBy runs,
                    // since the launch bundle carries only the action type and no contract data.
                    ZFBApplication.mContractInfo = contractDetail.getContractInfo();
                    addContractBy(ZFBApplication.mContractInfo);
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        ZFBStringRequest mRequest = new ZFBStringRequest(1,
                "https://api.example/saturn/%s/contract/detail", succeedListener, failureListener);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contractUUID", contractUuid);

        mRequest.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(mRequest, TAG);
    }

    /**
     * Each editor is launched in edit mode: actionType holds ActionTypeEnum.EDIT's code.
     */
    private Bundle getEditBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("actionType", ActionTypeEnum.EDIT.getCode());
        return bundle;
    }

    /**
     * Chooses the editor: a house contract with an image goes to HouseContractActivity_, a house
     * contract without one to FillInHouseContractActivity_, and any other contract to
     * ShopOrOfficeContractActivity_; all three share REQUEST_CODE_ADD_CONTRACT so a successful
     * return reloads the order.
     */
    private void addContractBy(ContractInfo contractInfo) {
        Contract mContract = contractInfo.getContract();

        if (mContract.isHouseContract()) {
            if (mContract.isHasContractImg()) {
                startActivityForResult(HouseContractActivity_.class, getEditBundle(), REQUEST_CODE_ADD_CONTRACT);
            } else {
                startActivityForResult(FillInHouseContractActivity_.class, getEditBundle(), REQUEST_CODE_ADD_CONTRACT);
            }
        } else {
            startActivityForResult(ShopOrOfficeContractActivity_.class, getEditBundle(), REQUEST_CODE_ADD_CONTRACT);
        }
    }

    /**
     * Same parsing as getOrderDetailFrom, reading data.contractDetail instead.
     */
    private ContractDetail getContractDetailFrom(String data) {
        JSONObject jsonData = JSONObject.parseObject(data);
        String jsonContractDetail = jsonData.getJSONObject("data").getString("contractDetail");

        ZFBLog.e(TAG, jsonContractDetail);

        if (StringUtil.isNullOrWhiteSpace(jsonContractDetail)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            return null;
        }

        ContractDetail detail = JSONObject.parseObject(jsonContractDetail, new TypeReference<ContractDetail>() {
        }.getType());

        return detail;
    }

    /**
     * Bottom button: a finished order opens the payment proof for this order number, any other
     * order requests a cashier; with no loaded detail the tap is ignored.
     */
    @Click(R.id.btn_transaction_bill)
    void pay() {
        if (orderDetail != null) {
            if (orderDetail.isFinishOrder()) {
                startActivity(PayProofActivity_.class, getOrderNoBundle(INIT_PARAM_ORDER_NO, orderNo));
            } else {
                payOrder(orderNo);
            }
        }

    }

    /**
     * Asks the server to start payment of the order; a response carrying a cashier object opens
     * the checkout counter with it.
     */
    private void payOrder(String orderNo) {
        ZFBLog.e(TAG, "payOrder==orderNo=" + orderNo);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                Cashier cashier = getCashier(data);
                if (cashier != null) {
                    goToCheckOutCounter(cashier);
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        ZFBStringRequest mRequest = new ZFBStringRequest(1,
                "https://api.example/saturn/%s/order/pay", succeedListener, failureListener);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(INIT_PARAM_ORDER_NO, orderNo);

        mRequest.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(mRequest, TAG);
    }

    private void goToCheckOutCounter(Cashier cashier) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cashier", cashier);
        // The cashier travels as a Serializable extra alongside isFromMainActivity set to false.
        bundle.putBoolean("isFromMainActivity", false);
        startActivity(CheckoutCounterActivity_.class, bundle);

    }

    /**
     * Unlike the other parsers, this reads data.cashier as a JSONObject and serializes it back to
     * text before the blank check, then parses that text into a Cashier.
     */
    private Cashier getCashier(String data) {
        JSONObject jsonData = JSONObject.parseObject(data);
        String jsonCashier = jsonData.getJSONObject("data").getJSONObject("cashier").toString();

        if (StringUtil.isNullOrWhiteSpace(jsonCashier)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            return null;
        }

        Cashier cashier = JSONObject.parseObject(jsonCashier, new TypeReference<Cashier>() {
        }.getType());

        return cashier;
    }

    /**
     * The more icon opens the cancel sheet only when a detail is loaded and its cancel flag allows
     * it.
     */
    @Click(R.id.more)
    void cancelOrder() {
        // the order detail is null when the last response had no usable data
        if (orderDetail == null || orderDetail.isCancelButtonDisable()) {
            return;
        }
        new BottomDialog(this, null, "取消账单", onConfirmButtonListener);
    }

    /**
     * On confirm, an order already in success status gets no cancel request; a two-button dialog
     * offers to call customer service instead, and any other status sends the cancel request.
     */
    private BottomDialog.OnConfirmButtonListener onConfirmButtonListener = new BottomDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            if (orderDetail.isSuccessStatus()) {
                MiddleDialog.createTwoBtnDialog(OrderDetailActivity.this,
                        "您的订单已通过，进入打款流程，如需取消，请联系客服电话400-000-0000", "拨号", callConfirmButtonListener);
            } else {
                cancelOrder(orderDetail);
            }

        }
    };

    private MiddleDialog.OnConfirmButtonListener callConfirmButtonListener = new MiddleDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            // ACTION_CALL places the call directly rather than opening the dialer, which on
            // Android needs the CALL_PHONE permission.
            Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:4000000000"));
            // 启动
            startActivity(phoneIntent);
        }
    };

    /**
     * Sends the order's id string, not its number; on success it refreshes home data, returns
     * RESULT_OK to the caller and closes this screen through doBackwardAction.
     */
    private void cancelOrder(OrderDetail orderDetail) {
        ZFBLog.e(TAG, "cancelOrder");
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                RefreshHomeData();
                setResult(RESULT_OK);
                doBackwardAction();
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        ZFBStringRequest mRequest = new ZFBStringRequest(1,
                "https://api.example/saturn/%s/order/cancel", succeedListener, failureListener);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderDetail.getOrderIdStr());

        mRequest.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(mRequest, TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from an editor started with REQUEST_CODE_ADD_CONTRACT reloads; any
        // other result leaves the shown detail as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_CONTRACT:
                    loadOrderDetail(orderNo);
                    break;
            }
        }
    }

    @Override
    protected void doBackwardAction() {
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

    @Click(R.id.btn_header_back_textview)
    void onClickBack() {
        doBackwardAction();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the header back button both route through doBackwardAction.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
