/*
 * Home screen listing the user's billing plans. Each resume may fetch home data and user detail,
 * depending on the static isRefresh flag and the login state, and the results fill a
 * pull-to-refresh list through BillingPlanAdapter. Each row's buttons share listeners that store
 * the clicked row index in the position field, which later request callbacks read. Row actions
 * reload a plan for another billing cycle, open an arrival-time chooser, or create a payment order
 * and open the checkout counter. After a home-data load, unpaid plan UUIDs are offered one by one
 * in a two-button dialog. Entry buttons for paying rent and viewing orders go through a login
 * check, and back must be pressed twice within two seconds to leave the app.
 */
package com.caltetix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.login.LoginActivity_;
import com.caltetix.activitys.mine.MeActivity_;
import com.caltetix.activitys.order.MyOrderActivity_;
import com.caltetix.activitys.payrent.PayRentActivity_;
import com.caltetix.adapters.BillingPlanAdapter;
import com.caltetix.listener.BillingCycleConfirmListener;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.GestureLockUtil;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.BillingPlan;
import com.caltetix.marsbase.entitys.Cashier;
import com.caltetix.marsbase.entitys.ContractInfo;
import com.caltetix.marsbase.entitys.HomeData;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.enums.UserSourceTypeEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.DateUtil;
import com.caltetix.marsbase.utils.NetWorkUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.DragAndLoadMoreListView;
import com.caltetix.views.dialog.BillingCycleDialog;
import com.caltetix.views.dialog.MiddleDialog;
import com.caltetix.views.guide.DialogGuide;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Billing plan UUIDs read from the home-data response and passed to continuePayUnpaidOrder; it
     * stays null until the first successful home-data load.
     */
    private List<String> paidPlanList;

    private ProgressDialog progressDialog;
    private BillingPlanAdapter adapter;

    @ViewById
    LinearLayout linearLayoutPayRent;

    @ViewById
    LinearLayout linearLayoutNewUserAct;

    @ViewById
    LinearLayout linearLayoutMyBill;

    //待支付列表
    @ViewById
    DragAndLoadMoreListView billingPlanListView;

    private Context context;

    @ViewById
    RelativeLayout emptyView;
    /**
     * Index into ZFBApplication.homeDataList of the row last clicked, written by the row listeners
     * and read by the cycle-confirm and createOrder callbacks.
     */
    private int position;
    /**
     * Lets the unpaid-order dialog chain start at most once per activity instance; it is cleared
     * the first time the dialog is shown.
     */
    private boolean isShowDialog = true;
    /**
     * Re-read from preferences on every resume, so a return from the login screen is picked up.
     */
    public boolean isLogin;
    private static final int REQUEST_CODE_CHOOSE_ARRIVETYPE = 2;
    private static final int REQUEST_CODE_GO_TO_ME_ACTIVITY = 232;
    /**
     * Being public and static, it is shared by every instance and can be set from outside;
     * onCreate sets it, and onResume clears it after acting on it.
     */
    public static boolean isRefresh;

    /**
     * The tag on the clicked view is cast to a BillingPlan, which is then passed to the detail
     * screen as a Serializable.
     */
    private View.OnClickListener orderStatusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            BillingPlan billingPlan = (BillingPlan) v.getTag();
            bundle.putSerializable("currBillingPlan", billingPlan);
            startActivity(TransactionDetailActivity_.class, bundle);
        }
    };

    /**
     * Acts only when the chosen date range differs from the plan's current one, so reselecting the
     * same range sends no request. Otherwise it stores the range, calls setCurrentBillingCycleNum
     * on the row, and reloads using the cycle number read back from the plan.
     */
    BillingCycleConfirmListener billingCycleConfirmListener = new BillingCycleConfirmListener() {
        @Override
        public void onConfirm(String currentBeginEndDateString) {
            if(!getBillingPlanFrom(position).planBeginEndDateStringIsEquals(currentBeginEndDateString)) {
                getBillingPlanFrom(position).setPlanBeginEndDateString(currentBeginEndDateString);
                ZFBApplication.homeDataList.get(position).setCurrentBillingCycleNum();
                loadBillingPlanByCycleNum(getBillingPlanFrom(position).getBillingCycleNum(), MainActivity.this.position);
            }
        }
    };

    /**
     * The tag is unboxed to an int row index, so the adapter must tag these views with an Integer.
     * The dialog receives the row's list of date ranges and marks the current one.
     */
    private View.OnClickListener billingCycleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            position = (int) v.getTag();
            BillingCycleDialog billingCycleDialog = new BillingCycleDialog(context, "选择付租期数",  ZFBApplication.homeDataList.get(position).getBeginEndDateList(), getBillingPlanFrom(position).getPlanBeginEndDateString(), billingCycleConfirmListener);
            billingCycleDialog.show();
        }
    };

    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Kept in the field, which createOrder's answer reads for the checkout counter.
            position = (int) v.getTag();
            // Paying is allowed once the plan has paid money or an arrival time has been chosen;
            // otherwise only a toast is shown. couponId is sent as text, so "-1" when no coupon
            // was picked.
            if (ZFBApplication.homeDataList.get(position).getBillingPlan().hasPaidMoney() || ZFBApplication.homeDataList.get(position).getBillingPlan().isChooseArriveTime()) {
                createOrder(ZFBApplication.homeDataList.get(position).getBillingPlan(), couponId + "");
            } else {
                showBottomToast("请先选择到账时间");
            }
        }
    };

    private View.OnClickListener chooseArrivalTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The field is also set here, as by the row's other clicks.
            position = (int) v.getTag();
            Bundle data = new Bundle();
            data.putInt("position", position);
            data.putLong("couponId", couponId);
            // The current couponId goes to the chooser, and the result comes back through
            // onActivityResult under REQUEST_CODE_CHOOSE_ARRIVETYPE.
            startActivityForResult(ChooseArriveTimeActivity_.class, data, REQUEST_CODE_CHOOSE_ARRIVETYPE);
        }
    };

    private MiddleDialog.OnConfirmButtonListener paidPlanListener = new MiddleDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            // Pays the unpaid plan the dialog chain is currently on, using paidPlanPosition as the
            // index.
            continuePayUnpaidOrder(paidPlanList.get(paidPlanPosition));
        }
    };

    private MiddleDialog.OnConfirmButtonListener cancelListener = new MiddleDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            ZFBLog.e(TAG, "paidPlanList:" + paidPlanList.size());
            // Cancel moves on to the next unpaid plan. With three UUIDs, dialogs show for indexes
            // 0, 1 and 2, and a cancel at index 2 ends the chain.
            if (paidPlanPosition < paidPlanList.size() - 1) {
                paidPlanPosition++;
                MiddleDialog.createTwoBtnDialog(context, "您有一笔订单未付清，系统将在10天后取消订单，请及时支付。", "去支付", paidPlanListener, "取消", cancelListener);
            }
        }
    };

    /**
     * Current index into paidPlanList for the dialog chain; loadingHomeData resets it to 0.
     */
    private int paidPlanPosition = 0;

    /**
     * Pull-to-refresh reloads all home data. Load-more does nothing, which is why createAdapter
     * removes the footer.
     */
    private DragAndLoadMoreListView.OnRefreshLoadingMoreListener OnRefreshLoadingMoreListener = new DragAndLoadMoreListView.OnRefreshLoadingMoreListener() {
        @Override
        public void onRefresh() {
            loadingHomeData();
        }

        @Override
        public void onLoadMore() {

        }
    };
    /**
     * -1 means no coupon. It is set from the arrival-time chooser's result and put back to -1
     * after a successful cycle reload.
     */
    private long couponId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");

        // Registers with AppManager so exitApp in doBackwardAction can close it.
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        // Ensures the first onResume after creation either loads data or shows the empty view.
        isRefresh = true;

        context = this;
        // initView calls setContentView, which triggers view injection, so it must run before
        // createAdapter, which uses billingPlanListView.
        initView();
        createAdapter();
        isShowGuide() ;
    }

    /**
     * 未进入过首页时显示引导页，否则在当天首次进入时打开顶部页
     */
    private void isShowGuide() {
        // When the first-entry flag is unset, a guide dialog is shown whose confirm goes through
        // the login check to pay-rent. Otherwise the top page opens if isTopActivity allows it.
        if (!SharedPreferencesUtil.getIsFirstEnterMainActivity()) {
            DialogGuide.createGuideOne(this, new DialogGuide.onConfirmListener() {
                @Override
                public void onConfirm() {
                    if (!isNeedDoLogin()) {
                        ZFBApplication.mContractInfo = new ContractInfo();
                        goToPayRentActivity();
                    }
                }
            });
        } else {
            if (isTopActivity()) {
                startActivity(TopActivity_.class, null);
            }
        }
    }

    /**
     * 判断这一天是否是第一次进入顶部页
     */
    private boolean isTopActivity() {
        Date enterTopActDate = SharedPreferencesUtil.getEnterTopActivityDate();
        Date nowDate = new Date();
        // The comparison is left to DateUtil.isNextDay, with the stored entry date first and the
        // current time second.
        return DateUtil.isNextDay(enterTopActDate, nowDate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZFBLog.e(TAG, "onResume");

        isLogin = SharedPreferencesUtil.isLogin();
        MobclickAgent.onResume(this);// 统计时长

        // Three cases: logged in with the flag set loads home data and user detail; logged out
        // with the flag set shows the empty view; with the flag clear nothing happens and the list
        // keeps its earlier content.
        if (refreshHomeData()) {
            loadingHomeData();
            loadingUserDetail();
            isRefresh = false;
        } else if (!isLogin && isRefresh) {
            showEmptyView();
            isRefresh = false;
        }
    }

    private boolean refreshHomeData() {
        return isRefresh && isLogin;
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void loadingUserDetail() {
        ZFBLog.e(TAG, "loadingUserDetail");

        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                ZFBLog.e(TAG, data);
                // Takes the userDetail string from the response's data object and stores it in
                // preferences under "login_wap".
                String joStr = JSONObject.parseObject(data).getJSONObject("data").getString("userDetail");
                SharedPreferencesUtil.savePrefByJsonString(context, "login_wap", joStr);
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "https://api.service.example/saturn/%s/userDetail", succeedListener, failureListener);

        // Every request here is tagged with TAG, so doBackwardAction can cancel all pending ones
        // in a single call.
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private void createAdapter() {
        // Three of these listeners read an int row index from the view tag; orderStatusListener
        // reads a BillingPlan instead.
        adapter = new BillingPlanAdapter(context, billingCycleListener, orderStatusListener, payListener, chooseArrivalTypeListener);
        billingPlanListView.setAdapter(adapter);
        billingPlanListView.setOnRefreshListener(OnRefreshLoadingMoreListener);
        billingPlanListView.removeFooterView();
    }

    /**
     * The position parameter shadows the field, and the callbacks capture the parameter, so a
     * click on another row during the request does not redirect the result.
     */
    private void loadBillingPlanByCycleNum(final int currCycleNum, final int position) {
        ZFBLog.e(TAG, "loadBillingPlanByCycleNum====" + currCycleNum);

        progressDialog.show();

        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                BillingPlan billingPlan = getBillingPlan(data);
                if (billingPlan != null) {
                    // Replaces only this row's plan in the shared list, then redraws the whole
                    // list from it.
                    ZFBApplication.homeDataList.get(position).setBillingPlan(billingPlan);
                    adapter.update(ZFBApplication.homeDataList);
                    couponId = -1;
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                // On failure the whole home data is reloaded, which empties and rebuilds
                // homeDataList.
                loadingHomeData();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "https://api.service.example/saturn/%s/billingPlan/load/cycle-number", succeedListener, failureListener);

        HashMap<String, String> params = new HashMap<>();
        // Uses the contract UUID of the row's current plan, with the cycle number sent as a
        // decimal string.
        params.put("contractUUID", getBillingPlanFrom(position).getContractUUID());
        params.put("cycleNum", currCycleNum + "");
        request.setParamsData(params);

        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private BillingPlan getBillingPlan(String data) {
        String jsonStr = JSONObject.parseObject(data).getJSONObject("data").getString("billingPlan");
        BillingPlan billingPlan;
        // A blank or missing billingPlan gives a toast and null, and the success callback then
        // leaves the row unchanged.
        if (StringUtil.isNullOrWhiteSpace(jsonStr)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            billingPlan = null;
        } else {
            billingPlan = JSONObject.parseObject(jsonStr, new TypeReference<BillingPlan>() {
            }.getType());
        }
        return billingPlan;
    }

    private BillingPlan getBillingPlanFrom(int postion) {
        return ZFBApplication.homeDataList.get(postion).getBillingPlan();
    }

    /**
     * The order is built from the given plan, but the success callback reads the position field
     * for the row index and the noCreateOrder flag.
     */
    private void createOrder(BillingPlan billingPlan, final String couponIdStr) {
        ZFBLog.e(TAG, "createOrder===billingPlanUUID=" + billingPlan.getUuid());
        progressDialog.show();

        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);

                Cashier cashier = getCashier(data);
                if (cashier != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cashier", cashier);
                    // The row whose pay button was pressed.
                    bundle.putInt("position", position);
                    bundle.putBoolean("isFromMainActivity", true);
                    // noCreateOrder is read from the row's plan when the response arrives, not
                    // when the pay button was pressed.
                    bundle.putBoolean("isNeedShowDialog", ZFBApplication.homeDataList.get(position).getBillingPlan().noCreateOrder());
                    startActivity(CheckoutCounterActivity_.class, bundle);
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

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "https://api.service.example/saturn/%s/billingPlan/pay-order/app", succeedListener, failureListener);

        HashMap<String, String> params = new HashMap<>();
        params.put("billingPlanUUID", billingPlan.getUuid());
        // Besides the plan UUID and coupon, the amounts and arrival type go as strings taken from
        // the plan.
        params.put("userSource", UserSourceTypeEnum.NEW_Android_APP.getCodeStr());
        params.put("couponId", couponIdStr);
        params.put("rentAmount", billingPlan.getRentAmountStr());
        params.put("otherAmount", billingPlan.getOtherAmountStr());
        params.put("arrivalType", billingPlan.getArrivalTypeStr());
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private void showEmptyView() {
        // Besides registering the empty view, both visibilities are set directly; a successful
        // load with rows sets them back the other way.
        billingPlanListView.setEmptyView(emptyView);
        billingPlanListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void initView() {
        setContentView(R.layout.activity_main);

        initHeadView();
    }

    /**
     * Only the plan UUID is sent, and the checkout is opened with isFromMainActivity false and no
     * row position.
     */
    private void continuePayUnpaidOrder(String billingPlanUUID) {
        ZFBLog.e(TAG, "continuePayUnpaidOrder==uuid=" + billingPlanUUID);
        progressDialog.show();

        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);

                Cashier cashier = getCashier(data);
                if (cashier != null) {
                    goToCheckoutCounter(cashier);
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

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "https://api.service.example/saturn/%s/billingPlan/pay-order/unpaid", succeedListener, failureListener);

        HashMap<String, String> params = new HashMap<>();
        params.put("billingPlanUUID", billingPlanUUID);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private void goToCheckoutCounter(Cashier cashier) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cashier", cashier);
        bundle.putBoolean("isFromMainActivity", false);
        startActivity(CheckoutCounterActivity_.class, bundle);
    }

    /**
     * Same parsing as getBillingPlan: a blank cashier value gives a toast and null, and callers
     * then skip opening the checkout.
     */
    private Cashier getCashier(String data) {
        String jsonStr = JSONObject.parseObject(data).getJSONObject("data").getString("cashier");
        Cashier cashier;
        if (StringUtil.isNullOrWhiteSpace(jsonStr)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            cashier = null;
        } else {
            cashier = JSONObject.parseObject(jsonStr, new TypeReference<Cashier>() {
            }.getType());
        }
        return cashier;
    }

    private void loadingHomeData() {
        ZFBLog.e(TAG, "loadingHomeData");
        // The dialog chain restarts from the first unpaid plan, and the shared list is emptied
        // before the request, so it holds no rows until the response arrives.
        paidPlanPosition = 0;
        ZFBApplication.homeDataList.clear();

        progressDialog.show();

        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                billingPlanListView.onRefreshComplete();
                ZFBLog.e(TAG, data);
                // Assigns a new list instance rather than refilling the old one;
                // getHomeDataFromJson also refreshes paidPlanList on the way.
                ZFBApplication.homeDataList = getHomeDataFromJson(data);
                if (ZFBApplication.homeDataList.isEmpty()) {
                    showEmptyView();
                } else {
                    billingPlanListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.update(ZFBApplication.homeDataList);
                    // Sits inside the non-empty branch, so with no home rows the unpaid dialog is
                    // not shown even if paidPlanList has entries.
                    if (!paidPlanList.isEmpty() && isShowDialog) {
                        isShowDialog = false;
                        MiddleDialog.createTwoBtnDialog(context, "您有一笔订单未付清，系统将在10天后取消订单，请及时支付。", "去支付", paidPlanListener, "取消", cancelListener);
                    }
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                billingPlanListView.onRefreshComplete();
                showEmptyView();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "https://api.service.example/saturn/%s/home-data", succeedListener, failureListener);
        // Volley's DefaultRetryPolicy takes the timeout in milliseconds, the retry count and the
        // backoff multiplier, so this makes a single attempt that waits up to 50 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                1.0f));
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    /**
     * Parses the data object once, sets paidPlanList as a side effect, and returns an empty list
     * with a toast when homeData is blank, which then leads to the empty view.
     */
    public List<HomeData> getHomeDataFromJson(String data) {
        JSONObject jsonObject = JSONObject.parseObject(data).getJSONObject("data");
        paidPlanList = getPaidPlanListBy(jsonObject);
        List<HomeData> homeDataList;
        String homeDataString = jsonObject.getString("homeData");
        if (StringUtil.isNullOrWhiteSpace(homeDataString)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            homeDataList = new ArrayList<>();
        } else {
            homeDataList = JSONObject.parseObject(homeDataString, new TypeReference<List<HomeData>>() {
            }.getType());
        }
        return homeDataList;
    }

    private List<String> getPaidPlanListBy(JSONObject jsonObject) {
        String jsonStr = jsonObject.getString("paidPlanList");
        // A missing or blank paidPlanList gives a new empty list, so the isEmpty check in
        // loadingHomeData sees a list rather than null on this path.
        return StringUtil.isNullOrWhiteSpace(jsonStr) ? new ArrayList<>() : JSONObject.parseObject(jsonStr, new TypeReference<List<String>>() {
        }.getType());
    }

    @Override
    protected void initHeadView() {
        findHeadView();
    }

    @Click(R.id.linearLayout_my_bill)
    void goToMyBill() {
        // isNeedDoLogin opens the login screen itself when needed, so callers only decide whether
        // to go on.
        if (!isNeedDoLogin()) {
            startActivity(MyOrderActivity_.class, null);
        }
    }

    @Click(R.id.linearLayout_new_user_act)
    void goToNewUserAct() {
        startActivity(NewUserActivity_.class, null);
    }

    @Click(R.id.relativeLayout_go_to_top)
    void goToTopAct() {
        startActivity(TopActivity_.class, null);
    }

    @Click(R.id.linearLayout_pay_rent)
    void goToPayRent() {
        if (!isNeedDoLogin()) {
            // A new ContractInfo is placed in the shared field before pay-rent is opened in create
            // mode.
            ZFBApplication.mContractInfo = new ContractInfo();
            goToPayRentActivity();
        }
    }

    /**
     * Has a side effect: when logged out it starts LoginActivity_ before returning true.
     */
    private boolean isNeedDoLogin() {
        boolean isNeedLogin;
        if (!isLogin) {
            startActivity(LoginActivity_.class, null);
            isNeedLogin = true;
        } else {
            isNeedLogin = false;
        }
        return isNeedLogin;
    }

    @Click(R.id.relativeLayout_go_to_me)
    void goToMine() {
        // Without a connection the tap does nothing. When logged out, login is started for a
        // result, and RESULT_OK then opens the profile screen.
        if (NetWorkUtil.hasInternetConnected(this)) {
            if (isLogin) {
                startActivity(MeActivity_.class, null);
            } else {
                startActivityForResult(LoginActivity_.class, null, REQUEST_CODE_GO_TO_ME_ACTIVITY);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling the chooser keeps the previous
        // couponId.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GO_TO_ME_ACTIVITY:
                    startActivity(MeActivity_.class, null);
                    break;
                case REQUEST_CODE_CHOOSE_ARRIVETYPE:
                    adapter.update(ZFBApplication.homeDataList);
                    Bundle extras = data.getExtras();
                    // The returned extras must contain couponId as a Long; it is unboxed into the
                    // field for the next pay click.
                    couponId = (Long) extras.get("couponId");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts at 0, so the first back press always shows the hint rather than exiting.
     */
    private long exitTime = 0;

    /**
     * Back is consumed here; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Example: a press at 10000 ms shows the hint and stores 10000. A press at 11500 is 1500
        // ms later, not over 2000, so it exits. A press at 12500 instead would be 2500 ms later
        // and show the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            showBottomToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            doBackwardAction();
        }
    }

    @Click(R.id.btn_pay_rent)
    void onClickBtnPayRent() {
        if (!isNeedDoLogin()) {
            ZFBApplication.mContractInfo = new ContractInfo();
            goToPayRentActivity();
        }
    }

    private void goToPayRentActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("actionType", ActionTypeEnum.CREATE.getCode());
        startActivity(PayRentActivity_.class, bundle);
    }

    @Override
    protected void doBackwardAction() {
        // Sets the gesture lock, stops the screen observer and cancels requests tagged TAG before
        // AppManager exits the app.
        GestureLockUtil.setLock(true);
        ZFBApplication.screenObserver.stopScreenStateUpdate();
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().exitApp(this);
    }
}
