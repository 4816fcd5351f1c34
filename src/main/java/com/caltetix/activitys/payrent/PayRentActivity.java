/*
 * Lets the user set a contract's rent terms (contract type, lease term and start date, billing
 * cycle, payee notice, monthly rent and payee account) on a working copy cloned from the
 * application's shared contract. The shared contract is not touched until the user commits. Each
 * picker dialog writes its chosen code into the copy through a listener and refreshes the matching
 * label, and onResume re-renders every label from the copy. In create mode the next step validates
 * the copy, stores it as the shared contract and opens the house or shop/office contract screen.
 * In edit mode only the monthly rent is sent to the server, and the copy is stored on success.
 * Choosing a payee fetches the payee list, opens the add screen or the list screen, and reads the
 * chosen payee back from shared contract info in onActivityResult.
 */
package com.caltetix.activitys.payrent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.listener.DialogConfirmListener;
import com.caltetix.listener.LeaseTermConfirmListener;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.data.SystemService;
import com.caltetix.marsbase.entitys.Contract;
import com.caltetix.marsbase.entitys.UserPayee;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.BillingCycleEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.ContractTypeEnum;
import com.caltetix.marsbase.enums.NoticePayeeEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.AmountEditText;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.dialog.LeaseTermDialog;
import com.caltetix.views.dialog.OneWheelViewDialog;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PayRentActivity extends BaseActivity{
	private static final String TAG = "PayRentActivity";
	/**
	 * Filled from the payee-list response, then published to ZFBApplication.payeeList when
	 * non-empty so the list screen can read it.
	 */
	private List<UserPayee> payeeList;
	/**
	 * One request code serves both payee screens, so onActivityResult handles either result in a
	 * single case.
	 */
	private static final int REQUEST_CODE_GET_USERPAYEE = 11;
	@ViewById TextView contractTypeContent;
	@ViewById TextView leaseTermContent;
	@ViewById TextView contractBegin;
	@ViewById TextView billingCycleContent;
	@ViewById TextView noticePayeeContent;
	@ViewById LinearLayout payeeLinearLayout;
	@ViewById AmountEditText monthlyRentalEditText;
	@ViewById TextView payeeName;
	@ViewById TextView userPayeePhone;
	@ViewById TextView bankDetail;
	@ViewById ImageView bankIcon;
	@ViewById Button nextStep;
	private ProgressDialog progressDialog;
	/**
	 * Working copy that every picker edits. It becomes the shared contract only after the checks
	 * pass (create) or the server confirms (edit), so leaving through back discards all edits.
	 */
	private Contract cloneContract;
	/**
	 * Taken from the "actionType" extra and defaulting to CREATE; isCreateContract and
	 * isEditContract compare against it.
	 */
	private int actionType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZFBLog.e(TAG, "onCreate");
		AppManager.getAppManager().addActivity(this);
		progressDialog = getProgressDialog(this);
		actionType = getIntent().getIntExtra("actionType", ActionTypeEnum.CREATE.getCode());
		initView();
		// In edit mode the next button becomes a finish button and the payee row is hidden, so the
		// payee cannot be changed from here.
		if(isEditContract()){
			nextStep.setText(getString(R.string.finish));
			payeeLinearLayout.setVisibility(View.GONE);
		}
		Contract contract = ZFBApplication.mContractInfo.getContract();
		// Must be set before onResume runs, because initData reads every label from this copy.
		cloneContract = contract.clone();
	}
	
	private boolean isCreateContract() {
		return actionType == ActionTypeEnum.CREATE.getCode();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    ZFBLog.e(TAG, "onResume");
	    MobclickAgent.onResume(this);
	    // Runs again after returning from the payee screens and rewrites the rent field from the
	    // copy, which is why typed rent is saved into the copy before leaving.
	    initData();
	}
	 
	@Override
	protected void onPause() {
	    super.onPause();       
	    MobclickAgent.onPause(this);
	}
	
	private void initView() {
		setContentView(R.layout.activity_pay_rent);
		initHeadView();
	}
	
	private void initData() {
		updateLeaseTermContent();
		updateBillingCycleContent();
		updateContractTypeContent();
		updateNoticePayeeContent();
		updateMonthlyRentalEditText();
	}
	
	private void updateMonthlyRentalEditText() {
		monthlyRentalEditText.setText(cloneContract.getStringMonthlyRental());
	}

	@Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle(getString(R.string.pay_rent));
	}
	
	/**
	 * A new contract type resets billing cycle, start date, lease term, payee notice and rent to
	 * their init values. The empty UserPayee clears the payee labels and also overwrites the
	 * copy's payee id with that empty payee's id.
	 */
	private void initOtherData(Contract contract) {
		contract.initBillingCycle();
		contract.initContractBegin();
		contract.initLeaseTerm();
		contract.initInformPayee();
		contract.initMonthlyRental();
		updateMonthlyRentalEditText();
		updateBillingCycleContent();
		updateLeaseTermContent();
		updatePayeeAccountContent(new UserPayee());
		updateNoticePayeeContent();
	}
	
	private DialogConfirmListener contractTypeConfirmListener = new DialogConfirmListener() {
		
		@Override
		public void onConfirm(int code) {
			cloneContract.setType(code);
			updateContractTypeContent();
			initOtherData(cloneContract);
		}
	};
	
	private void updateContractTypeContent() {
		contractTypeContent.setText(cloneContract.getContractTypeContent());
	}
	
	@Click(R.id.contract_type_layout)
    void pickContractType() {
		if(isEditContract()){
			showBottomToast("暂不支持修改付租类型");
			return;
		}
    	// Wheel picker preselected to the current type. Confirming goes to
    	// contractTypeConfirmListener, which also resets the other terms.
    	OneWheelViewDialog contractTypeDialog = new OneWheelViewDialog(this, contractTypeConfirmListener,ContractTypeEnum.getTextValuePairList(), getString(R.string.contract_type), cloneContract.getType());
    	contractTypeDialog.show();
    }
	
	private LeaseTermConfirmListener leaseTermConfirmListener = new LeaseTermConfirmListener() {

		@Override
		public void onConfirm(
				int after_rentMonths, Calendar after_rentBegin) {
			// Months and start date are saved together, so the lease label and the start label
			// refreshed next always match.
			cloneContract.saveLeaseTermAndBeginTime(after_rentMonths,after_rentBegin);
			updateLeaseTermContent();
		}
	};
	
	@Click(R.id.lease_term_layout)
	void pickRentCycle() {
		if(isEditContract()){
			showBottomToast("暂不支持修改租期");
        	return;
		}
		// The dialog is seeded with the copy's current months and start calendar.
		LeaseTermDialog leaseTermDialog = new LeaseTermDialog(this, leaseTermConfirmListener, cloneContract.getLeaseTerm(), cloneContract.getCalendarOfContractBegin(), getString(R.string.rent_cycle));
		leaseTermDialog.show();
	}
	
	
	private void updateLeaseTermContent() {
		leaseTermContent.setText(cloneContract.formatedLeaseTerm());
		contractBegin.setText(cloneContract.formartedContractBegin());
	}
	
	private DialogConfirmListener billingCycleConfirmListener = new DialogConfirmListener() {
		
		@Override
		public void onConfirm(int code) {
			cloneContract.setBillingCycle(code);
			updateBillingCycleContent();
		}
	};
	
	private void updateBillingCycleContent() {
		billingCycleContent.setText(cloneContract.getBillingCycleContent());
	}
	
	@Click(R.id.billing_cycle_layout)
    void pickBillingCycle() {
		if(isEditContract()){
			showBottomToast("暂不支持修改付款周期");
			return;
		}
    	OneWheelViewDialog billingCycleDialog = new OneWheelViewDialog(this, billingCycleConfirmListener,BillingCycleEnum.getTextValuePairList(), getString(R.string.billing_cycle),cloneContract.getBillingCycle());
    	billingCycleDialog.show();
    }
	
	@Click(R.id.receipt_account_layout)
    void pickPayeeAccount() {
		//必须有这步，不然会用清空的租金
		saveMonthlyRental(StringUtil.getNoSpaceTextFrom(monthlyRentalEditText));
		// The list is fetched on every tap rather than cached, so accounts added elsewhere show
		// up.
		loadUserPayeeList();
    }
	
	public void loadUserPayeeList() {
		ZFBLog.e(TAG, "loadUserPayeeList");
		progressDialog.show();
		ZFBRequestSucceed<String> requestSucceed = new ZFBRequestSucceed<String>() {
			
			@Override
			public void onSucceed(String data) {
				progressDialog.cancel();

				JSONObject jsonObject = JSONObject.parseObject(data);
				String payeeListString = jsonObject.getJSONObject("data").getString("payeeList");
				// Reads data.payeeList from the response body and parses it into UserPayee
				// objects.
				payeeList = JSONObject.parseObject(payeeListString,new TypeReference<List<UserPayee>>() {}.getType());
				
				goToPayeeAccountActivityOrAddPayeeAccountActivity();
			}
		};
		ZFBRequestFailure requestFailure = new ZFBRequestFailure() {
			
			@Override
			public void onFailure(int code) {
				progressDialog.cancel();
				String errorMsg = errorCodeMapping(code);
				ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorMsg);
				showBottomToast(errorMsg);
			}
			
			@Override
			public String errorCodeMapping(int code) {
				return RequestResultEnum.getMsgFromCode(code);
			}
		};
		ZFBStringRequest getPayeeListRequest = new ZFBStringRequest(
		1, "https://api.example/saturn/%s/user-payee/list", requestSucceed, requestFailure);
		// Tagged with TAG so doBackwardAction can cancel the request if the screen closes first.
		ZFBApplication.getInstance().addToRequestQueueWithTag(getPayeeListRequest, TAG);
	}
	
	private void goToPayeeAccountActivityOrAddPayeeAccountActivity() {
		// An empty list goes straight to the add screen with no bundle. Otherwise the list is
		// handed over through a static field, because no bundle is passed to the list screen.
		if (payeeList.isEmpty()) {
			startActivityForResult(AddOrEditPayeeAccountActivity_.class, null, REQUEST_CODE_GET_USERPAYEE);
		} else {
			ZFBApplication.payeeList = payeeList;
			startActivityForResult(PayeeAccountActivity_.class, null, REQUEST_CODE_GET_USERPAYEE);
		}
	}
	
	private DialogConfirmListener noticePayConfirmListener = new DialogConfirmListener() {
		
		@Override
		public void onConfirm(int code) {
			cloneContract.setInformPayeeValue(code);
			updateNoticePayeeContent();
		}
	};
	
	private void updateNoticePayeeContent() {
		noticePayeeContent.setText(cloneContract.getInformPayeeContent());
	}

	@Click(R.id.notice_pay_layout)
    void pickNoticePayee() {
    	OneWheelViewDialog noticePayeeDialog= new OneWheelViewDialog(this, noticePayConfirmListener,NoticePayeeEnum.getTextValuePairList(), getString(R.string.arrive_notice),cloneContract.getInformPayeeValue());
    	noticePayeeDialog.show();
    }
	
	@Click(R.id.bt_next_step)
	void clickNextStep() {
		ZFBLog.e(TAG, "clickNextStep");
		try {
			// Reads the rent field first so the checks see what is typed; blank input becomes
			// zero.
			saveMonthlyRental(StringUtil.getNoSpaceTextFrom(monthlyRentalEditText));
			if(isCreateContract()){
				cloneContract.setOwnerId(SharedPreferencesUtil.getCurrentUserId());
				cloneContract.setCreatedIp(getIPAddress(this));
				// Throws CheckException on invalid data, so the shared contract is replaced only
				// when every check passes. The catch shows its message.
				cloneContract.checkContract();
				ZFBApplication.mContractInfo.setContract(cloneContract);
			}else{
				cloneContract.setModifiedIp(getIPAddress(this));
				// Edit mode validates only the rent, since that is the only value sent to the
				// server.
				cloneContract.checkMonthyRental();
			}
			goToNext();
		} catch (CheckException e) {
			showBottomToast(e.getMsg());
		}
			
	}
	
	private boolean isEditContract() {
		return actionType == ActionTypeEnum.EDIT.getCode();
	}

	private void goToNext() {
		if(isCreateContract()){
			// The contract type chosen earlier decides the next screen. Both are told they are in
			// create mode.
			if (cloneContract.isHouseContract()) {
				startActivity(HouseContractActivity_.class,getCreateBundle());	
			} else {
				startActivity(ShopOrOfficeContractActivity_.class,getCreateBundle());
			}
		}else{
			modifyMonthlyRental(cloneContract);
		}
	}
	
	/**
	 * The parameter shadows the field, but goToNext passes the field itself, so both name the same
	 * object.
	 */
	private void modifyMonthlyRental(final Contract cloneContract) {
		ZFBLog.e(TAG, "modifyMonthlyRental");
		progressDialog.show();
		ZFBRequestSucceed<String> requestSucceed = new ZFBRequestSucceed<String>() {
			@Override
			public void onSucceed(String data) {
				progressDialog.cancel();
				showBottomToast(CheckResultEnum.CONTRACT_SUCCESS_MODIFY_MONTHLY_RENTAL.getMsg());
				// The shared contract is replaced only after the server accepts the new rent.
				// RESULT_OK tells the caller to refresh.
				ZFBApplication.mContractInfo.setContract(cloneContract);
				setResult(RESULT_OK);
				doBackwardAction();
			}
		};
		ZFBRequestFailure requestFailure = new ZFBRequestFailure() {

			@Override
			public void onFailure(int code) {
				progressDialog.cancel();
				String errorMsg = errorCodeMapping(code);
				ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorMsg);
				showBottomToast(errorMsg);
			}

			@Override
			public String errorCodeMapping(int code) {
				return RequestResultEnum.getMsgFromCode(code);
			}
		};
		ZFBStringRequest request = new ZFBStringRequest(
				1, "https://api.example/saturn/%s/contract/monthly-rental/update",
				requestSucceed, requestFailure);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contractUUID", cloneContract.getUuid());
		// Only the UUID and the rent string are sent; other edits stay local.
		params.put("monthlyRental", cloneContract.getMonthlyRentalStr());
		request.setParamsData(params);
		ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
	}
	
	private Bundle getCreateBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("actionType", ActionTypeEnum.CREATE.getCode());
		return bundle;
	}

	/**
	 * Blank or whitespace-only text becomes zero. Otherwise the text is parsed as is, so "1200.50"
	 * is stored as BigDecimal 1200.50.
	 */
	public void saveMonthlyRental(String amount) {
		if (StringUtil.isNullOrWhiteSpace(amount)) {
			cloneContract.setMonthlyRental(new BigDecimal("0"));
		} else {
			cloneContract.setMonthlyRental(new BigDecimal(amount));
		}
	}
	
	@Click(R.id.ll_header_left)
	void clickBack() {
		doBackwardAction();
	}
	
	@Override
	protected void doBackwardAction() {
		// Cancels requests tagged TAG so their callbacks do not run against a finished screen.
		ZFBApplication.getInstance().cancelPendingRequest(TAG);
		AppManager.getAppManager().finishActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 编辑完收款账户后点击确定，需更新收款账户信息
			case REQUEST_CODE_GET_USERPAYEE:
				// The payee comes from shared contract info, where the payee screens leave their
				// choice, not from the result intent.
				updatePayeeAccountContent(ZFBApplication.mContractInfo.getUserPayee());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Copies the payee's autoId into the copy as its payee id. The bank line is the formatted card
	 * number followed directly by the bank name, with no separator.
	 */
	void updatePayeeAccountContent(UserPayee userPayee) {
		cloneContract.setPayeeId(userPayee.getAutoId());
		payeeName.setText(userPayee.getPayeeName());
		userPayeePhone.setText(userPayee.getPayeePhone());
		String detail = userPayee.formatedPayeeCardNo() + userPayee.getBankName();
		bankDetail.setText(detail);
		bankIcon.setImageResource(SystemService.getBankLogoDrawableFrom(userPayee));
	}
}
