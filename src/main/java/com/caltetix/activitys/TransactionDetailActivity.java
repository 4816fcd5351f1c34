/*
 * Shows the progress of one billing plan as a four-step timeline with a detail panel and an action
 * button below it. onCreate reads a BillingPlan from the intent and keeps its UUID. Every onResume
 * posts that UUID, parses the reply into a BillingPlanStatus, and passes it to updateUi, which
 * colours steps orange and fills the panel through showDetailInfo. The button's click listeners
 * read the billingPlanStatus field, so they depend on a status having loaded. The add-contract
 * path loads the contract detail, stores its ContractInfo in ZFBApplication.mContractInfo, and
 * then opens an editor chosen by contract type.
 */
package com.caltetix.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.mine.myInfo.DoRealNameActivity_;
import com.caltetix.activitys.mine.setting.OnLineServiceActivity_;
import com.caltetix.activitys.order.OrderDetailActivity_;
import com.caltetix.activitys.payrent.AddOrEditPayeeAccountActivity_;
import com.caltetix.activitys.payrent.FillInHouseContractActivity_;
import com.caltetix.activitys.payrent.HouseContractActivity_;
import com.caltetix.activitys.payrent.ShopOrOfficeContractActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.BillingPlan;
import com.caltetix.marsbase.entitys.BillingPlanStatus;
import com.caltetix.marsbase.entitys.Contract;
import com.caltetix.marsbase.entitys.ContractDetail;
import com.caltetix.marsbase.entitys.ContractInfo;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.PayeeEditTypeEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TransactionDetailActivity extends BaseActivity{
    /**
     * Used both as the log tag and as the request-queue tag for both requests this screen sends.
     */
    private static final String TAG = "TransactionDetailActivity";
    /**
     * Intent extra key. The launcher must put a serialized BillingPlan under it, because onCreate
     * casts the value and reads its UUID right away.
     */
    public static final String INIT_PARAM_BILLING_PLAN = "currBillingPlan";

    //第一步
    @ViewById
    TextView firstStepContent;

    /**
     * For each step, the Left and Right TextViews are connector lines whose background
     * setLineOrange paints. The icon is switched to its _d resource once the step is reached.
     */
    @ViewById
    TextView firstStepLeft;

    @ViewById
    TextView firstStepRight;

    @ViewById
    ImageView firstStepIcon;


    //第二步
    @ViewById
    TextView secondStepContent;

    @ViewById
    TextView secondStepLeft;
    @ViewById
    TextView secondStepRight;

    @ViewById
    ImageView secondStepIcon;

    //第三步

    @ViewById
    TextView thirdStepContent;

    @ViewById
    TextView thirdStepLeft;
    @ViewById
    TextView thirdStepRight;

    @ViewById
    ImageView thirdStepIcon;

    //第四步
    @ViewById
    TextView fourthStepContent;

    /**
     * The fourth step has no connectors of its own; showFourStepOrange paints thirdStepRight
     * instead.
     */
    @ViewById
    ImageView fourthStepIcon;

    /**
     * Only its visibility is controlled here, through the first argument of showDetailInfo.
     */
    @ViewById
    Button contactServiceButton;

    /**
     * Its text and click listener are replaced on every showDetailInfo call; a null listener
     * clears the handler.
     */
    @ViewById
    Button rightButton;

    @ViewById
    TextView detailTitleContent;

    @ViewById
    TextView detailContent;

    @ViewById
    LinearLayout timeLinearLayout;


    /**
     * Latest parsed status. It stays null until the first successful load, yet checkOrderListener,
     * addContractListener and modifyBankInfoListener all read it.
     */
    private BillingPlanStatus billingPlanStatus;

    private ProgressDialog progressDialog;

    private Context context;

    /**
     * Plan passed in by the launcher. It supplies the UUID to load, isNoFinishPay, getBankMsg, and
     * the contract UUID used for the payee edit.
     */
    private BillingPlan currBillingPlan;

    private ContractDetail contractDetail;

    /**
     * Set once in onCreate and reused by every onResume reload.
     */
    private String billingPlanUUID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG , "onCreate");
        // Registered with AppManager so that doBackwardAction can finish it through the same
        // manager.
        AppManager.getAppManager().addActivity(this);
        // Created before any request, since onResume immediately calls loadingTransactionDetail,
        // which shows this dialog.
        progressDialog = getProgressDialog(this);
        context = this;
        currBillingPlan = (BillingPlan) getIntent().getSerializableExtra(INIT_PARAM_BILLING_PLAN);
        billingPlanUUID = currBillingPlan.getUuid();
        // The layout is set here, before onResume's request can reach updateUi and touch the bound
        // views.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads on each resume, so coming back from the order, real-name or contract screens
        // shows the current state.
        loadingTransactionDetail(billingPlanUUID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        setContentView(R.layout.activity_transaction_detail);
        initHeadView();
    }

    @Override
    protected void initHeadView(){
        findHeadView();
        setCenterTitle(getString(R.string.transaction_detail));
    }



    /**
     * Shows the dialog and posts billingPlanUUID as a form parameter. Both callbacks cancel the
     * dialog. On success, a null parse result leaves the UI unchanged; on failure, the code is
     * mapped to a message and toasted.
     */
    private void loadingTransactionDetail(final String billingPlanUUID){
        ZFBLog.e(TAG , "loadingTransactionDetail==billingPlanUUID" + billingPlanUUID);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG , data);
                billingPlanStatus = getBillingPlanStatusFrom(data);
                if(billingPlanStatus != null) {
                    updateUi(billingPlanStatus);
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int errorCode) {
                progressDialog.cancel();
                // errorCodeMapping is called twice here; both calls return the same message from
                // RequestResultEnum.
                ZFBLog.e(TAG , "ERROR_CODE:" + errorCode + "ERROR_MSG:" + errorCodeMapping(errorCode));
                showBottomToast(errorCodeMapping(errorCode));
            }

            @Override
            public String errorCodeMapping(int errorCode) {
                return RequestResultEnum.getMsgFromCode(errorCode);
            }
        };

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST , "https://api.service.example/saturn/%s/billingPlan/state" , succeedListener , failureListener);
        HashMap<String , String> params = new HashMap<String , String>();
        params.put("billingPlanUUID" , billingPlanUUID);
        request.setParamsData(params);
        // Queued under TAG, so this screen's requests share one tag in the application's queue.
        ZFBApplication.getInstance().addToRequestQueueWithTag(request , TAG);
    }

    /**
     * Expects a reply shaped like {data:{billingPlanState:...}}, where billingPlanState is itself
     * JSON text and is parsed a second time into BillingPlanStatus. If billingPlanState is absent,
     * an ERROR_DATA toast is shown and null is returned, so updateUi is skipped.
     */
    private BillingPlanStatus getBillingPlanStatusFrom(String data){
        JSONObject jsonObject = JSON.parseObject(data);
        JSONObject dataJO = jsonObject.getJSONObject("data");
        String  str = dataJO.getString("billingPlanState");
        if (str == null){
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            return null;
        }
        return JSONObject.parseObject(str, new TypeReference<BillingPlanStatus>(){}.getType());
    }

    /**
     * A cancelled order takes its own branch and returns. Otherwise the paid and auditing checks
     * are independent, and each later showDetailInfo call overwrites the panel. For example, a
     * status that is paid, auditing, success and complete ends with the complete text and both
     * buttons hidden.
     */
    private void updateUi(BillingPlanStatus billingPlanStatus) {
        if (billingPlanStatus.isCancelOrder()) {
            // Only the first step's text changes, and only when the plan still has unfinished
            // payment.
            if (currBillingPlan.isNoFinishPay()) {
                firstStepContent.setText("等待付款");
            }
            secondStepContent.setText(billingPlanStatus.getOrderStatusDesc());
            setLineOrange(firstStepRight, secondStepLeft);
            secondStepIcon.setImageResource(R.mipmap.icon_step_two_d);
            setContentOrange(secondStepContent);
            thirdStepContent.setText("退款中");
            showThirdStepOrange();
            fourthStepContent.setText("退款完成");
            // A failed contract gets its own texts. Otherwise isUserCancel picks both the title
            // and the detail, choosing between a user cancellation and a system timeout
            // cancellation.
            if (billingPlanStatus.isFailedContract()){
                showDetailInfo(View.VISIBLE, View.VISIBLE, "您的租约审核不通过", "系统已发起退款，将在1-15个工作日内退还到您的账户。", "查看订单", checkOrderListener);
            }else {
                showDetailInfo(View.VISIBLE, View.VISIBLE, billingPlanStatus.isUserCancel() ? "退款确认中" : "系统取消：您的订单超时未支付", billingPlanStatus.isUserCancel() ? "您取消的订单，已进入客服确认，确认通过后将在1-15个工作日内到达您的退款账户。" :
                                "由于您超过10天未付清您的房租，系统取消订单，进入客服确认。退款金额将在1-15个工作日内到达您的退款账户。",
                        "查看订单", checkOrderListener);
            }
            return;
        }
        if (billingPlanStatus.isPaid()) {
            showDetailInfo(View.VISIBLE, View.VISIBLE, "您的订单已支付完成，等待客服确认。", "客服工作时间9:00-17:30，节假日顺延,请耐心等待", "查看订单", checkOrderListener);
        }
        // Lights step two and sets a generic auditing panel. The checks below then run in priority
        // order: real name, add contract, failed, success. The first three return as soon as they
        // match.
        if (billingPlanStatus.isAuditing()) {
            setLineOrange(firstStepRight, secondStepLeft);
            secondStepIcon.setImageResource(R.mipmap.icon_step_two_d);
            setContentOrange(secondStepContent);
            showDetailInfo(View.VISIBLE, View.VISIBLE, "客服确认", "您的订单正在确认中，请耐心等待...", "查看订单", checkOrderListener);
            // Overwrites the generic auditing panel set just above, and points the button at the
            // real-name screen.
            if (billingPlanStatus.isNeedRealNameAudit()) {
                showDetailInfo(View.VISIBLE, View.VISIBLE, "您还未实名认证", "为确保支付安全，需要您提供实名认证，请尽快完成认证，以免耽误房租到账", "去实名认证", realNameListener);
                return;
            }
            if (billingPlanStatus.isNeedAddContract()) {
                showDetailInfo(View.VISIBLE, View.VISIBLE, "补充租房合同及水电煤凭证", "请您尽快上传，以免耽误房租到账。", "补充租约", addContractListener);
                return;
            }
            // A failed audit lights step three and shows refund texts on steps three and four.
            if (billingPlanStatus.isFailed()) {
                showThirdStepOrange();
                thirdStepContent.setText("退款中");
                fourthStepContent.setText("退款完成");
                showDetailInfo(View.VISIBLE, View.VISIBLE, "安居通判断您的订单为不实交易", "已发起退款,信用卡退款将在1-15个工作日内到达您的账户，请注意查看账户信息。", "查看订单", checkOrderListener);
                // A completed withdrawal also lights step four. It replaces the failure panel and
                // hides both buttons, passing a null listener.
                if (billingPlanStatus.isWithdrawed()) {
                    showFourStepOrange();
                    showDetailInfo(View.GONE, View.GONE, "退款已完成", "请注意查看账户信息", "", null);
                }
                return;
            }
            if (billingPlanStatus.isSuccess()) {
                showThirdStepOrange();
                // When the payee must change, the contact button is hidden and the right button
                // opens the payee editor.
                if (billingPlanStatus.isNeedModifyPayee()) {
                    showDetailInfo(View.GONE, View.VISIBLE, "房东卡号或姓名有误", "请尽快修改，以免耽误房租到账。",
                            "马上修改", modifyBankInfoListener);
                } else {
                    showDetailInfo(View.VISIBLE, View.VISIBLE, "您的订单已通过", currBillingPlan.getBankMsg() , "查看订单", checkOrderListener);
                    // A complete status lights step four and overrides the passed panel, hiding
                    // both buttons.
                    if (billingPlanStatus.isComplete()) {
                        showFourStepOrange();
                        showDetailInfo(View.GONE, View.GONE, "房东已收款", "您的房租已到达房东账号,请注意查看到账信息。", "", null);
                    }
                }
            }
        }

    }

    /**
     * Passes null as the second connector because the fourth step has no left line; setLineOrange
     * skips a null second argument.
     */
    private void showFourStepOrange(){
        setContentOrange(fourthStepContent);
        fourthStepIcon.setImageResource(R.mipmap.icon_step_four_d);
        setLineOrange(thirdStepRight, null);
    }

    /**
     * Lights the connectors between steps two and three, plus the step-three icon and text.
     */
    private void showThirdStepOrange(){
        thirdStepIcon.setImageResource(R.mipmap.icon_step_three_d);
        setLineOrange(secondStepRight , thirdStepLeft);
        setContentOrange(thirdStepContent);
    }

    /**
     * The first argument must be non-null; the second is optional. Callers pass the earlier step's
     * right connector first, then the next step's left one.
     */
    private void setLineOrange(TextView right , TextView left){
        right.setBackgroundColor(getResources().getColor(R.color.orange));
        if (left != null) {
            left.setBackgroundColor(getResources().getColor(R.color.orange));
        }
    }

    private void setContentOrange(TextView text){
        text.setTextColor(getResources().getColor(R.color.orange));
    }

    /**
     * The only place the panel is written. Each call replaces the title, the detail, both button
     * visibilities, and the right button's text and listener, so the last call made in updateUi
     * wins.
     */
    private void showDetailInfo(int leftBtnVisibility , int rightBtnVisibility , String contentTitle , String contentDetail , String rightBtnText ,
                                View.OnClickListener clickListener){
        detailTitleContent.setText(contentTitle);
        detailContent.setText(contentDetail);
        contactServiceButton.setVisibility(leftBtnVisibility);
        rightButton.setVisibility(rightBtnVisibility);
        rightButton.setText(rightBtnText);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * Opens the order detail screen using the order number from the loaded status.
     */
    private View.OnClickListener checkOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("orderNo" , billingPlanStatus.getOrderNo());
            startActivity(OrderDetailActivity_.class, bundle);
        }
    };

    /**
     * Does not open an editor directly. It first loads the contract detail, and the editor opens
     * only if that load succeeds.
     */
    private View.OnClickListener addContractListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String currContractUuid = billingPlanStatus.getContractUUID();
            loadingContractDetail(currContractUuid);
        }
    };

    private View.OnClickListener realNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(DoRealNameActivity_.class , null);
        }
    };

    /**
     * Opens the payee editor in edit mode with the SYSTEM edit type. It combines the contract UUID
     * from currBillingPlan with the payee id from the loaded status.
     */
    private View.OnClickListener modifyBankInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("actionType", ActionTypeEnum.EDIT.getCode());
            bundle.putInt("payeeEditType" , PayeeEditTypeEnum.SYSTEM.getCode());
            bundle.putString("contractUUID" , currBillingPlan.getContractUUID());
            bundle.putString("payeeId" , billingPlanStatus.getPayeeIdStr());
            startActivity(AddOrEditPayeeAccountActivity_.class, bundle);
        }
    };

    /**
     * Bound by view id to the contact_phone_layout view; opens the online service screen.
     */
    @Click(R.id.contact_phone_layout)
    void contactService(){
        startActivity(OnLineServiceActivity_.class , null);
    }


    @Click(R.id.head_back_button)
    void doBack() {
        doBackwardAction();
    }


    /**
     * Finishes through AppManager, the same manager the activity registered with in onCreate.
     */
    @Override
    protected void doBackwardAction() {
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * On the back key, doBackwardAction runs first, and super.onKeyDown is still called and its
     * result returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Follows the same request pattern as loadingTransactionDetail but posts contractUUID. On
     * success, the parsed ContractInfo is stored in the static ZFBApplication.mContractInfo before
     * addContractBy runs. If getContractDetailFrom returns null, nothing opens.
     */
    private void loadingContractDetail(final String contractUuid){
        ZFBLog.e(TAG , "loadingContractDetail==contractUuid=" + contractUuid);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG , data);
                contractDetail = ContractDetail.getContractDetailFrom(context , data);
                if(contractDetail != null) {
                    ZFBApplication.mContractInfo = contractDetail.getContractInfo();
                    addContractBy(ZFBApplication.mContractInfo);
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int errorCode) {
                progressDialog.cancel();
                ZFBLog.e(TAG , "ERROR_CODE:" + errorCode + "ERROR_MSG:" + errorCodeMapping(errorCode));
                showBottomToast(errorCodeMapping(errorCode));
            }

            @Override
            public String errorCodeMapping(int errorCode) {
                return RequestResultEnum.getMsgFromCode(errorCode);
            }
        };

        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST , "https://api.service.example/saturn/%s/contract/detail" , succeedListener , failureListener);
        HashMap<String , String> params = new HashMap<String , String>();
        params.put("contractUUID" , contractUuid);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request , TAG);
    }

    /**
     * Returns a fresh bundle on each call, holding only the EDIT action code.
     */
    private Bundle getEditBundle(){
        Bundle bundle = new Bundle();
        bundle.putInt("actionType", ActionTypeEnum.EDIT.getCode());
        return bundle;
    }

    /**
     * A house contract that already has an image opens HouseContractActivity_. A house contract
     * without one opens FillInHouseContractActivity_. Any other contract opens
     * ShopOrOfficeContractActivity_. Each gets only the edit bundle; the contract info itself
     * stays in the shared field.
     */
    private void addContractBy(ContractInfo contractInfo){
        Contract contract = contractInfo.getContract();
        if(contract.isHouseContract()){
            if(contract.isHasContractImg()){
                startActivity(HouseContractActivity_.class , getEditBundle());
            }else{
                startActivity(FillInHouseContractActivity_.class , getEditBundle());
            }
        }else{
            startActivity(ShopOrOfficeContractActivity_.class , getEditBundle());
        }
    }
}
