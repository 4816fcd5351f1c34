/*
 * Android screen where the user picks when a billing plan's payout arrives (today, next day or
 * within five days) and optionally applies a cash coupon. onCreate reads a list index and a coupon
 * id from the Intent and looks up the plan in the shared ZFBApplication.homeDataList. It then
 * posts a request that returns both handling fees, and fills the rate rows from the reply. The
 * picker and coupon buttons set chooseType and toggle the fee and coupon panels; opening a coupon
 * panel loads the user's coupons into one adapter shared by both lists. The confirm button writes
 * the choice and fee back into the shared plan and returns the coupon id.
 */
package com.caltetix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.adapters.CouponAdapter;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.BillingPlan;
import com.caltetix.marsbase.entitys.CashCoupon;
import com.caltetix.marsbase.entitys.RentHandleMoneyRateAndEarnestRate;
import com.caltetix.marsbase.enums.ArrivalTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择到账时间页面
 */
@EActivity
public class ChooseArriveTimeActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the request-queue tag, so cancelPendingRequest(TAG) in
     * doBackwardAction drops both the fee request and the coupon request.
     */
    private static final String TAG = "ChooseArriveTimeActivity";
    private ProgressDialog progressDialog;
    private RentHandleMoneyRateAndEarnestRate handleMoneyRate;
    private BillingPlan currBillingPlan;
    /**
     * Null until the fee request succeeds; confirming a today or next-day choice passes one of
     * them to setCommissionAfter.
     */
    private BigDecimal nextDayHandleMoney, todayHandleMoney;
    private CouponAdapter adapter;
    /**
     * Arrival-type code currently chosen; setArriveTime stores it and buttonSureOnClick writes it
     * into the shared plan.
     */
    private int chooseType;
    /**
     * Set from the fee reply; while false, confirming the five-day option is refused with a toast.
     */
    private boolean fiveDayFreeDiscount;
    /**
     * Index into ZFBApplication.homeDataList taken from the Intent, defaulting to 0; the same
     * entry is read at start and written on confirm.
     */
    private int homeDataPosition;

    @ViewById LinearLayout bottom,todayOfCoupons,nextDayOfCoupons,todayServiceFee,nextDayServiceFee;
    @ViewById TextView t0RateContent,t1RateContent,todayHandleMoneyContent,nextDayHandleMoneyContent,fiveDayFeeTextView,
                       t1LevelNameContent,t0LevelNameContent,todayCouponsEmptyView,nextDayCouponsEmptyView;
    @ViewById RelativeLayout todayPicker,nextDayPicker,fiveDaysPicker;
    @ViewById ImageView todayImageView,nextDayImageView,fiveDaysImageView;
    /**
     * Order matters: setArriveTime checks imageViews[code - 1], so code 1 maps to the next-day
     * box, 2 to today and 3 to five days.
     */
    private ImageView[] imageViews;
    @ViewById Button sureButton, useCouponsTodayButton, useCouponsNextDayButton;
    @ViewById TextView arriveDateMsg, arriveTimeMsg, arrivePeriod;
    @ViewById ListView todayCouponsListView,nextDayCouponsListView;
    /**
     * Records which coupon panel was opened last, so the coupon reply, its empty view and the list
     * resize go to the today or the next-day list.
     */
    private boolean isTodayButton;
    /**
     * Replaced on each successful coupon load and handed to the adapter, so adapter positions
     * index straight into this list when confirming.
     */
    private List<CashCoupon> couponList = new ArrayList<>();
    public static final String INIT_PARAM_BILLING_PLAN_POSITION = "position";
    public static final String INIT_PARAM_COUPON_ID             = "couponId";
    /**
     * Starts as the Intent value (default -1) and is used to preselect a matching coupon; on
     * confirm it is overwritten with the chosen id, or -1 if none.
     */
    private long couponId;

    void initView() {
        // setContentView comes first because the @ViewById fields are bound once the layout is
        // set, and the lines below read them.
        setContentView(R.layout.activity_choose_arrive_time);
        initHeadView();
        imageViews = new ImageView[]{nextDayImageView, todayImageView, fiveDaysImageView};
        updateView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        // onCreate order is required: getDataFromIntent sets currBillingPlan before updateView
        // reads it, and createAdapter needs the list views bound by initView.
        progressDialog = getProgressDialog(this);
        AppManager.getAppManager().addActivity(this);
        getDataFromIntent();
        initView();
        createAdapter();
        loadingData(currBillingPlan);
    }

    /**
     * True when there is no plan or the fee request failed; the confirm button then only closes
     * the screen without setting a result.
     */
    private boolean isNeedBack = false;
    private void getDataFromIntent(){
        homeDataPosition = getIntent().getIntExtra(INIT_PARAM_BILLING_PLAN_POSITION, 0);
        couponId = getIntent().getLongExtra(INIT_PARAM_COUPON_ID, -1L);
        // With no home data, currBillingPlan stays null, updateView selects the EMPTY type and
        // loadingData only shows an error toast.
        if ((ZFBApplication.homeDataList == null) || ZFBApplication.homeDataList.isEmpty()) {
            isNeedBack = true;
            currBillingPlan= null;
        } else{
            currBillingPlan = ZFBApplication.homeDataList.get(homeDataPosition).getBillingPlan();
        }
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
    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.choose_arrive_type));
        setRightImageResource(R.mipmap.icon_help);
    }

    private void loadingData(BillingPlan currBillingPlan) {
        ZFBLog.e("ChooseArriveTimeActivity", "loadingData");
        if (currBillingPlan == null) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            return;
        }
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                // A successful reply clears the flag so the confirm button goes on to validate and
                // save.
                isNeedBack = false;
                JSONObject jo = JSONObject.parseObject(data).getJSONObject("data");
                String jsonStr = jo.getJSONObject("rentHandleMoneyRateAndEarnestRate").toJSONString();
                if (StringUtil.isNullOrWhiteSpace(jsonStr)) {
                    showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
                } else {
                    // Rates are parsed only when the nested object serialises to non-blank text;
                    // otherwise the UI keeps its layout defaults and only a toast is shown.
                    handleMoneyRate = JSONObject.parseObject(jsonStr, new TypeReference<RentHandleMoneyRateAndEarnestRate>(){}.getType());
                    updateUi(jo);
                }
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                isNeedBack = true;
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        // 1 = POST
        ZFBStringRequest request = new ZFBStringRequest(1, "https://api.rental.example/saturn/%s/billingPlan/calculate-handle-money",
                succeedListener,failureListener);
        // The fee is calculated from the plan's rent and other amounts, sent as their string
        // forms.
        HashMap<String,String> map = new HashMap<>();
        map.put("rentAmount",currBillingPlan.getRentAmountStr());
        map.put("otherAmount",currBillingPlan.getOtherAmountStr());
        request.setParamsData(map);
        // Queued under TAG so leaving the screen cancels it.
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private void updateUi(JSONObject jo) {
        fiveDayFreeDiscount = jo.getBoolean("fiveDayFreeDiscount");
        // The key is spelled "nextdayHandleMoney", unlike "todayHandleMoney", and must match the
        // server reply as written.
        nextDayHandleMoney = jo.getBigDecimal("nextdayHandleMoney");
        todayHandleMoney = jo.getBigDecimal("todayHandleMoney");
        t0RateContent.setText(handleMoneyRate.getT0RateStr());
        t1RateContent.setText(handleMoneyRate.getT1RateStr());
        // BigDecimal text plus the yuan sign, e.g. 2.50 shows as "2.50元".
        todayHandleMoneyContent.setText(todayHandleMoney + "元");
        nextDayHandleMoneyContent.setText(nextDayHandleMoney + "元");
        t1LevelNameContent.setText(handleMoneyRate.getT1LevelNameStr());
        t0LevelNameContent.setText(handleMoneyRate.getT0LevelNameStr());
    }

    private void loadingCouponsList(){
        ZFBLog.e("ChooseArriveTimeActivity", "loadingCouponsList");
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                // Only success replaces couponList; on failure the previous list and adapter
                // contents remain.
                couponList = getCouponListFrom(data);
                if(couponList.isEmpty()){
                    showCouponListEmptyView();
                }
                else {
                    adapter.update(couponList);
                    // Preselects the first coupon whose id equals couponId, so a coupon chosen on
                    // an earlier visit stays highlighted; the loop stops at the first match.
                    if (couponId != 0) {
                        for (int i = 0; i < couponList.size(); i++) {
                            if (couponList.get(i).getId() == couponId) {
                                adapter.chooseCouponBy(i);
                                break;
                            }
                        }
                    }
                    // Resizes only the list in the panel that triggered the load, picked by
                    // isTodayButton.
                    PhoneUtil.setListViewHeightOfCoupons(getBaseContext(), isTodayButton ? todayCouponsListView : nextDayCouponsListView);
                }
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                showCouponListEmptyView();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(1, "https://api.rental.example/saturn/%s/userCoupon",
                succeedListener,failureListener);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    private void showCouponListEmptyView(){
        if(isTodayButton){
            setEmptyView(todayCouponsListView,todayCouponsEmptyView);
        }
        else{
            setEmptyView(nextDayCouponsListView,nextDayCouponsEmptyView);
        }
    }

    /**
     * In the today branch the arguments are ignored and the today views are used directly; with
     * the only caller both branches act on the same pair. The empty view gets one third of the
     * screen height and is attached so the ListView shows it while the adapter is empty.
     */
    private void setEmptyView(ListView listView,View emptyView){
        if(isTodayButton){
            setViewHeight(todayCouponsEmptyView);
            todayCouponsEmptyView.setVisibility(View.VISIBLE);
            todayCouponsListView.setEmptyView(todayCouponsEmptyView);
        }
        else{
            setViewHeight(emptyView);
            emptyView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
        }
    }

    private List<CashCoupon> getCouponListFrom(String data){
        // userCouponList is read as a raw string; a missing or empty value becomes an empty list
        // and a toast instead of a parse.
        String jsonString = JSONObject.parseObject(data).getJSONObject("data").getString("userCouponList");
        List<CashCoupon> list;
        if(jsonString == null || jsonString.isEmpty()){
            showBottomToast(CheckResultEnum.PREFERENTIAL_ERROR_EMPTY_CASH_COUPON_LIST.getMsg());
            list = new ArrayList<>();
        }
        else{
            list = JSONObject.parseObject(jsonString, new TypeReference<List<CashCoupon>>(){}.getType());
        }
        return list;
    }

    private void setViewHeight(View view){
        int screenHeight = PhoneUtil.getScreenHeight(this);
        android.view.ViewGroup.LayoutParams parames = view.getLayoutParams();
        // Integer division, e.g. a 1920-pixel screen gives a height of 640; the existing params
        // object is changed in place.
        parames.height = screenHeight/3;
    }

    private void createAdapter(){
        // One adapter serves both lists, so contents and the selected position are shared;
        // showServiceFeeOrCoupons keeps only one coupon panel open at a time.
        adapter = new CouponAdapter(this, R.layout.item_coupon);
        nextDayCouponsListView.setAdapter(adapter);
        todayCouponsListView.setAdapter(adapter);
        nextDayCouponsListView.setOnItemClickListener(onItemClickListener);
        todayCouponsListView.setOnItemClickListener(onItemClickListener);
    }

    private void updateView() {
        // Without a plan the EMPTY code is chosen, which isNoChooseType later rejects on confirm.
        int type = currBillingPlan == null ? ArrivalTypeEnum.EMPTY.getCode() : currBillingPlan.getArrivalType();
        setArriveTime(type);
    }

    @Click(R.id.todayPicker)
    void onClickTodayArrive() {
        showServiceFeeOrCoupons(todayPicker,todayServiceFee);
        setArriveTime(ArrivalTypeEnum.TODAY.getCode());
    }

    @Click(R.id.useCouponsTodayButton)
    void showTodayCoupons(){
        // The flag is set before the panel opens because showChildView may start the coupon load,
        // whose reply reads it.
        isTodayButton = true;
        showServiceFeeOrCoupons(todayPicker, todayOfCoupons);

    }

    @Click(R.id.useCouponsNextDayButton)
    void showNextDayCoupons(){
        isTodayButton = false;
        showServiceFeeOrCoupons(nextDayPicker,nextDayOfCoupons);
    }

    @Click(R.id.nextDayPicker)
    void onClickNextDayArrive() {
        showServiceFeeOrCoupons(nextDayPicker,nextDayServiceFee);
        setArriveTime(ArrivalTypeEnum.NEXT_DAY.getCode());
    }

    @Click(R.id.fiveDaysPicker)
    void onClickFiveDaysArrive(){
        // The null view is safe here because the five-day branch of showServiceFeeOrCoupons never
        // passes it to showChildView.
        showServiceFeeOrCoupons(fiveDaysPicker,null);
        setArriveTime(ArrivalTypeEnum.FIVE_DAY.getCode());
    }

    @Click(R.id.back_iv)
    void onClickBack() {
        doBackwardAction();
    }

    @Click(R.id.right_iv)
    void helpOnClick() {
        startActivity(ArriveTimeActivity_.class, null);
    }

    @Click(R.id.sureButton)
    void buttonSureOnClick() {
        if (isNeedBack) {
            doBackwardAction();
            return;
        }
        if (isNoChooseType()) {
            showBottomToast("您还未选择到账时间");
        } else if(isFiveDayArrive() && !fiveDayFreeDiscount){
            showBottomToast("5天内到账服务已使用完！");
        } else {
            // Writes go straight into the shared home-data entry, so the calling screen sees the
            // new arrival type without reading the result Intent.
            ZFBApplication.homeDataList.get(homeDataPosition).getBillingPlan().setArrivalTypeFrom(chooseType);
            ZFBApplication.homeDataList.get(homeDataPosition).getBillingPlan().setIsChooseArriveTime(true);
            int deduction = 0;
            if(isNoCouponId()){
                couponId = -1;
            }
            else {
                // The adapter's selected position is used as an index into couponList, which holds
                // because update(couponList) filled the adapter from the same list.
                couponId = couponList.get(adapter.getCouponPosition()).getId();
                deduction = couponList.get(adapter.getCouponPosition()).getDenomination();
            }
            if(!isFiveDayArrive()) {
                // Any non-five-day type other than TODAY uses the next-day fee. Example: next day
                // with a selected coupon of denomination 5 calls setCommissionAfter(5,
                // nextDayHandleMoney).
                ZFBApplication.homeDataList.get(homeDataPosition).getBillingPlan()
                        .setCommissionAfter(deduction, chooseType == ArrivalTypeEnum.TODAY.getCode() ? todayHandleMoney : nextDayHandleMoney);
            }
            else{
                // A five-day choice drops any picked coupon (id -1) and resets the plan's
                // commission instead of applying a deduction.
                couponId = -1;
                ZFBApplication.homeDataList.get(homeDataPosition).getBillingPlan().initCommission();
            }
            Intent data = new Intent();
            data.putExtra(INIT_PARAM_COUPON_ID, couponId);
            setResult(RESULT_OK,data);
            doBackwardAction();
        }
    }

    private boolean isNoChooseType(){
        return chooseType == ArrivalTypeEnum.EMPTY.getCode();
    }

    private boolean isNoCouponId() {
        // No coupon counts as chosen when the list is empty or the adapter holds its EMPAY_COUPON
        // marker position.
        return couponList.isEmpty() || (adapter.getCouponPosition() == CouponAdapter.EMPAY_COUPON);
    }

    private boolean isFiveDayArrive(){
        return chooseType == ArrivalTypeEnum.FIVE_DAY.getCode();
    }

    /**
     * Five days collapses all four panels; any other picker hides the other picker's fee and
     * coupon panels and then toggles the given one.
     */
    private void showServiceFeeOrCoupons(View picker ,View view){
        if(picker == fiveDaysPicker){
            todayServiceFee.setVisibility(View.GONE);
            todayOfCoupons.setVisibility(View.GONE);
            nextDayServiceFee.setVisibility(View.GONE);
            nextDayOfCoupons.setVisibility(View.GONE);
        }
        else{
            if(picker == todayPicker) {
                nextDayServiceFee.setVisibility(View.GONE);
                nextDayOfCoupons.setVisibility(View.GONE);
            }
            else{
                todayServiceFee.setVisibility(View.GONE);
                todayOfCoupons.setVisibility(View.GONE);
            }
            showChildView(view);
        }
    }

    private void showChildView(View view){
        // Acts as a toggle. Hiding a fee panel also hides both coupon panels, and every opening of
        // a coupon panel starts a fresh coupon request.
        int isShow = view.getVisibility();
        if(isShow == View.VISIBLE){
            view.setVisibility(View.GONE);
            if(view == todayServiceFee || view == nextDayServiceFee) {
                todayOfCoupons.setVisibility(View.GONE);
                nextDayOfCoupons.setVisibility(View.GONE);
            }
        }
        else{
            view.setVisibility(View.VISIBLE);
            if(view == todayOfCoupons || view == nextDayOfCoupons){
                loadingCouponsList();
            }
        }
    }

    private void setArriveTime(int type) {
        chooseType = type;
        int length = imageViews.length;
        for (int i = 0; i < length; i++) {
            // Codes start at 1 while indexes start at 0; a code outside 1 to 3 leaves every box
            // unchecked.
            int id = i + 1;
            if(id == chooseType) {
                imageViews[i].setImageResource(R.mipmap.checkbox_d);
            } else{
                imageViews[i].setImageResource(R.mipmap.checkbox_normal);
            }
        }
        ZFBLog.e(TAG, "chooseType==" + chooseType);
    }

    private AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            ZFBLog.e(TAG, "choosedPosition:" + position);
            // Both lists share this listener, and the clicked position is stored as the adapter's
            // selected coupon.
            adapter.chooseCouponBy(position);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the header back button, so pending requests
        // are cancelled and no result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            doBackwardAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void doBackwardAction() {
        // Pending requests are cancelled before the screen is finished, so their handlers do not
        // touch dialogs or views of a closed screen.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }
}
