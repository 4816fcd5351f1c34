/*
 * Cashier screen that charges an order with a card the user has paid with before or with a newly
 * chosen credit card. Order id, amount and pay way come from the launching intent, and history
 * cards come from the shared cashier object on CheckoutCounterActivity_, mapped to CreditCard
 * entries. A history-card payment hands off to PayByCodeActivity_. A new-card payment first
 * validates the name, ID number and bank, then asks the server for a tradeNo and payRequestId and
 * passes them to the quick-pay library. Results return through onActivityResult, which opens
 * PayResultActivity_ and closes this screen when that screen returns RESULT_OK.
 */
package com.caltetix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.dallanex.quickpay.UmpPayInfoBean;
import com.dallanex.quickpay.DallanexQuickPay;
import com.caltetix.activitys.payrent.ChooseBankActivity_;
import com.caltetix.adapters.CreditCardAdapter;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.data.CreditCardProvider;
import com.caltetix.marsbase.data.SystemService;
import com.caltetix.marsbase.entitys.CreditCard;
import com.caltetix.marsbase.entitys.UserAgreement;
import com.caltetix.marsbase.enums.BankCardTypeEnum;
import com.caltetix.marsbase.enums.PayWayEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.CheckUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 收银台--支付页面
 */
@EActivity
public class PaymentActivity extends BaseActivity{

    private static final String TAG = "PaymentActivity";
    /**
     * Request codes tell the child screens apart in onActivityResult; the pay-result code is
     * shared by the code-payment screen and the result screen, and both close this activity on
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_CHOOSE_BANK = 12;
    private static final int REQUEST_CODE_QUEST_PAY = 10000;
    private static final int REQUEST_CODE_PAY_RESULT = 1765;
    /**
     * CARD_TYPE goes with every requestPayWithBind call, while EDIT_FLAG is set only when the
     * chosen card supports real-name audit.
     */
    private static final String CARD_TYPE = "1";
    private static final String EDIT_FLAG = "0";

    /**
     * Keys of the bundle that paySuccess builds for the result screen.
     */
    public static final String INIT_PARAM_RESULT_CODE = "resultCode";
    public static final String INIT_PARAM_ORDER_ID = "orderId";
    public static final String INIT_PARAM_PAY_REQUEST_ID = "payRequestId";

    /**
     * Holder ID number and name, filled from stored real-name data in updateUiForRealName or from
     * the edit texts in goToPay, then read when the trade-number response arrives.
     */
    private String idCardNum = "";
    private String name = "";
    private ProgressDialog progressDialog;

    @ViewById
    TextView payAmountTextView;
    @ViewById
    TextView leftTextView;
    @ViewById
    TextView bankName;
    @ViewById
    ImageView bankIcon;
    @ViewById
    EditText userNameEditText;
    @ViewById
    EditText idCardEditText;
    @ViewById
    EditText editTextBankNum;
    @ViewById
    LinearLayout linearLayoutRealName;
    @ViewById
    RelativeLayout historyCardContent;
    @ViewById
    ListView historyCardListView;
    @ViewById
    RelativeLayout otherCardContent;
    @ViewById
    LinearLayout firstUseLinearLayout;
    @ViewById
    TextView realNameContent;
    @ViewById
    ImageView bindBankButton;
    @ViewById
    TextView historyButton;
    @ViewById
    TextView otherCardButton;
    @ViewById
    ListView listViewHistoryCard;
    @ViewById
    LinearLayout realNameMsg;

    private int payWay;
    /**
     * Static and public, so the order id of the latest launch is readable from other classes and
     * is overwritten by each new instance.
     */
    public static long orderId;
    private String payAmount;
    private CreditCardAdapter creditCardAdapter;
    /**
     * Index shared by historyCardList and the cashier's agreement list; both are built in the same
     * order, so one index selects a matching card and agreement.
     */
    private int historyCardPosition=0;
    private ArrayList<CreditCard> historyCardList = new ArrayList<CreditCard>();
    private CreditCard historyCard = new CreditCard();
    private boolean isRealName = false;
    /**
     * Shared by both toggle buttons: it checks which panel is showing and switches to the other,
     * leaving isHistoryCard true exactly when the history panel becomes visible, which goToPay
     * relies on.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isHistoryCard = otherCardContent.getVisibility() == View.VISIBLE;
            if(isHistoryCard){
                showHistoryCardView();
            }else{
                showOtherCardView();
            }
        }
    };
    private String payRequestId;
    private String tradeNo;

    private boolean isBindBank = true;
    /**
     * Bank picked in ChooseBankActivity_, 0 until one is chosen; it is passed back to that screen
     * as its bankId extra and checked by CheckUtil before paying.
     */
    private int choosedBankId = 0;
    private boolean isHistoryCard = false;
    private CreditCard choosedCreditCard = new CreditCard();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        // Intent data must be read before initView, because the title depends on payWay and the
        // amount label on payAmount.
        getDataFromIntent();
        initView();
        initHistoryCardListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so stored real-name status is applied again after returning from
        // other screens.
        updateUiForRealName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getDataFromIntent() {
        // getExtras() is used directly, so the launching intent must carry a bundle with payWay,
        // orderId and payAmount.
        payWay = getIntent().getExtras().getInt("payWay");
        orderId = getIntent().getExtras().getLong("orderId");
        payAmount = getIntent().getExtras().getString("payAmount");
    }

    void initView(){
        setContentView(R.layout.activity_payment);
        initHeadView();
        payAmountTextView.setText(payAmount + "元");

    }

    @Override
    protected void initHeadView() {
        findHeadView();
        // Only these two pay ways set a title here; any other code leaves the title as
        // findHeadView left it.
        if(payWay == PayWayEnum.UNIONPAY.getCode()){
            setCenterTitle(getString(R.string.unionPay));
        }else if(payWay == PayWayEnum.QUICKPAYMENT.getCode()){
            setCenterTitle(getString(R.string.Quickpay));
        }
    }

    private void initHistoryCardListView(){
        if(CheckoutCounterActivity_.cashier.hasHistoryCardRecord()){
            // The adapter starts on the agreement list, and getHistoryCardList below replaces its
            // data with the mapped CreditCard list.
            creditCardAdapter = new CreditCardAdapter(this, CheckoutCounterActivity_.cashier.getUserAgreementList());
            historyCardListView.setAdapter(creditCardAdapter);
            historyCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Records both the card and its position, so payByHistoryCard can fetch the
                    // agreement at the same index.
                    historyCard = historyCardList.get(position);
                    historyCardPosition = position;
                    creditCardAdapter.setChoosedBankId(historyCard.getId());
                }
            });
            getHistoryCardList();
        }
    }

    public void getHistoryCardList() {
        historyCardList.clear();
        if (CheckoutCounterActivity_.cashier.hasHistoryCardRecord()) {
            // Each agreement's gate id is mapped to a CreditCard in list order, so card i in
            // historyCardList matches agreement i.
            for (UserAgreement uag : CheckoutCounterActivity_.cashier.getUserAgreementList()) {
                int bankId = uag.getGateId();
                CreditCard creditCard = SystemService.getCreditCard(bankId);
                historyCardList.add(creditCard);
            }
            // The first card is preselected, so paying without tapping a row uses index 0, which
            // matches the initial historyCardPosition.
            historyCard = historyCardList.get(0);
            creditCardAdapter.setChoosedBankId(historyCard.getId());
        }
        creditCardAdapter.update(historyCardList);
    }

    private void showOtherCardView() {
        otherCardContent.setVisibility(View.VISIBLE);
        historyCardContent.setVisibility(View.GONE);
        historyCardListView.setVisibility(View.GONE);
        firstUseLinearLayout.setVisibility(View.VISIBLE);
    }

    private void showHistoryCardView() {
        otherCardContent.setVisibility(View.GONE);
        historyCardContent.setVisibility(View.VISIBLE);
        historyCardListView.setVisibility(View.VISIBLE);
        firstUseLinearLayout.setVisibility(View.GONE);
    }

    private void updateUiForRealName() {
        // The toggle buttons get their listener only when history records exist, and only then is
        // the history button shown.
        if(CheckoutCounterActivity_.cashier.hasHistoryCardRecord()) {
            historyButton.setVisibility(View.VISIBLE);
            historyButton.setOnClickListener(onClickListener);
            otherCardButton.setOnClickListener(onClickListener);
        }

        isRealName = SharedPreferencesUtil.getCurrAccountIsSuccessRealName();
        // With a stored real name, the saved ID number and name are loaded and the manual-entry
        // block is hidden, so goToPay skips reading the edit texts.
        if(isRealName){
            realNameMsg.setVisibility(View.VISIBLE);
            leftTextView.setVisibility(View.GONE);
            idCardNum = SharedPreferencesUtil.getCurrAccountCredentialNo();
            name =  SharedPreferencesUtil.getCurrAccountName();
            realNameContent.setText(StringUtil.formalNameKeepFirst(name));
            linearLayoutRealName.setVisibility(View.GONE);
        }
    }

    // 选择银行
    @Click(R.id.bankView)
    void chooseBank() {
        Bundle bka = new Bundle();
        bka.putInt("bankId", choosedBankId);
        bka.putInt("bankCardType", BankCardTypeEnum.CREDIT_CARD.getCode());
        startActivityForResult(ChooseBankActivity_.class, bka,REQUEST_CODE_CHOOSE_BANK);
    }

    @Click(R.id.isAgreeServiceAgreement)
    void isAgreeServiceAgreement(){

    }

    // 申请支付
    @Click(R.id.goPay)
    void goToPay() {
        if(isHistoryCard){
            payByHistoryCard();
        }else{
            // Edit-text values are read, without spaces, only when no stored real name was loaded
            // in updateUiForRealName.
            if(!isRealName){
                name = StringUtil.getNoSpaceTextFrom(userNameEditText);
                idCardNum = StringUtil.getNoSpaceTextFrom(idCardEditText);
            }
            ZFBLog.e(TAG, name + "======" + idCardNum);

            try {
                // Any invalid field throws CheckException; its message is shown and no
                // trade-number request is sent.
                CheckUtil.checkCreditCardInfo(name, idCardNum, choosedBankId);
                acquireTradeNo(""+orderId, payAmount, idCardNum);
            } catch (CheckException e) {
                showBottomToast(e.getMsg());
            }
        }
    }

    private void payByHistoryCard(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("choosedCreditCard", historyCard);
        bundle.putString("orderId", "" + orderId);
        bundle.putString("payAmount", payAmount);
        // The agreement at the same index as the selected card is passed along, cast to
        // Serializable for the bundle.
        bundle.putSerializable("userAgreement",(Serializable)CheckoutCounterActivity_.cashier.getUserAgreementList().get(historyCardPosition));
        startActivityForResult(PayByCodeActivity_.class, bundle,REQUEST_CODE_PAY_RESULT);
    }

    private void acquireTradeNo(String orderId, String payAmount, final String idCardNum){
        ZFBLog.e(TAG, "acquireTradeNo");
        // The dialog stays up until one of the two callbacks below cancels it.
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String response) {
                progressDialog.cancel();
                ZFBLog.e(TAG, response);
                // The response must hold a data object with payRequestId and tradeNo; payRequestId
                // is kept for paySuccess.
                JSONObject jo = JSONObject.parseObject(response).getJSONObject("data");
                payRequestId = jo.getString("payRequestId");
                tradeNo = jo.getString("tradeNo");
                // The card passed is choosedCreditCard from the bank picker, and binding is always
                // requested.
                quickPay(tradeNo, choosedCreditCard, true, name, idCardNum);
            }
        };

        //请求失败
        ZFBRequestFailure failureListener = new ZFBRequestFailure(){
            @Override
            public void onFailure(int errorCode) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + errorCode + "ERROR_MSG:" + errorCodeMapping(errorCode));
                showBottomToast(errorCodeMapping(errorCode));
            }

            @Override
            public String errorCodeMapping(int errorCode) {
                // Turns the numeric error code into the message shown in the toast and written to
                // the log.
                return RequestResultEnum.getMsgFromCode(errorCode);
            }
        };

        // The request carries orderId and amount and is queued under TAG, so doBackwardAction can
        // cancel it while it is pending.
        ZFBStringRequest request = new ZFBStringRequest(1, "https://wechat.rentpay.example/luna/%s/query-trade-no",succeedListener,failureListener);
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("orderId",orderId);
        param.put("amount",payAmount);
        request.setParamsData(param);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request,TAG);
    }

    //代支付
    private void quickPay(String tradeNo, CreditCard choosedCreditCard, boolean isBindBank, String cardHolder, String idCard) {
        UmpPayInfoBean payInfoBean = new UmpPayInfoBean();

        // Holder name and ID number are sent only for cards that support real-name audit;
        // otherwise the bean is sent without them.
        boolean isSupportRealNameAudit = choosedCreditCard.isSupportRealNameAudit();
        if(isSupportRealNameAudit){
            payInfoBean.setCardHolder(cardHolder);
            payInfoBean.setIdentityCode(idCard);
            payInfoBean.setEditFlag(EDIT_FLAG);
        }

        String userId = "";

        // 默认绑定
        if (isBindBank){
            // The only caller passes true, so the current user id is always sent here rather than
            // an empty string.
            userId = SharedPreferencesUtil.getCurrentUserIdStr();
        }

        // The library's result comes back to onActivityResult under REQUEST_CODE_QUEST_PAY.
        DallanexQuickPay.requestPayWithBind(PaymentActivity.this, tradeNo, userId,CARD_TYPE,choosedCreditCard.getCode(), payInfoBean, REQUEST_CODE_QUEST_PAY);
        ZFBLog.e(TAG, " tradeNo:" + tradeNo + "\n userId:" + userId + "\n bankId:" + choosedCreditCard.getCode());
    }

    @Click(R.id.payActBackwardCellLinearLayout)
    void onClickBack() {
        doBackwardAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Quick-pay results are handled whatever resultCode is; a present code is trimmed and
        // forwarded, while a missing one leaves the screen as it is.
        if(requestCode == REQUEST_CODE_QUEST_PAY){
            String umpResultCode = data.getStringExtra("umpResultCode");
            ZFBLog.e(TAG, resultCode
                    + " umpResultMessage:" + data.getStringExtra("umpResultMessage")
                    + "\n umpResultCode:" + umpResultCode
                    + "\n orderId:" + data.getStringExtra("orderId")
            );
            if (umpResultCode != null) {
                umpResultCode = umpResultCode.trim();
                paySuccess(umpResultCode);
            }
        }else{
            if (resultCode == RESULT_OK) {
               if(requestCode == REQUEST_CODE_CHOOSE_BANK){
                   //获取选择的银行卡id
                   choosedBankId = data.getExtras().getInt("bankId");
                   updateUiBankDetail(choosedBankId);
               }else if(requestCode == REQUEST_CODE_PAY_RESULT){
                   doBackwardAction();
               }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the result screen for any returned code, giving it the code, the order id and the
     * payRequestId saved from the trade-number response.
     */
    private void paySuccess(String umpResultCode) {
        Bundle bka = new Bundle();
        bka.putString(INIT_PARAM_RESULT_CODE, umpResultCode);
        bka.putString(INIT_PARAM_ORDER_ID, "" + orderId);
        bka.putString(INIT_PARAM_PAY_REQUEST_ID, payRequestId);
        startActivityForResult(PayResultActivity_.class, bka,REQUEST_CODE_PAY_RESULT);
    }

    /** update ui about bank */
    private void updateUiBankDetail(int creditCardId) {
        // Looks up the card for the chosen id; the bank row and real-name block change only when
        // the lookup returns a card.
        choosedCreditCard = SystemService.getCreditCardBy(creditCardId);
        if(choosedCreditCard != null){
            bankName.setText(choosedCreditCard.getName());
            bankIcon.setImageResource(choosedCreditCard.getResId());

            // Real-name fields are shown only when no stored real name exists and
            // isChinaMerchantsBank is false for this id; otherwise they stay hidden.
            if(!isRealName && !CreditCardProvider.isChinaMerchantsBank(creditCardId)){
                linearLayoutRealName.setVisibility(View.VISIBLE);
            }else{
                linearLayoutRealName.setVisibility(View.GONE);
            }
        }
    }

    @Click(R.id.serviceAgreement)
    void clickServiceAgreementButton(){
        startActivity(ServiceAgreementActivity_.class,null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it follows the same path as the header back button.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void doBackwardAction() {
        // Pending requests tagged TAG are cancelled first, so a late trade-number response does
        // not start a payment after the screen closes.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

}
