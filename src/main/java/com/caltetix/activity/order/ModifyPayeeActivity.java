/*
 * Edits the payee details of one order. Control runs from loading the stored order record, through
 * changes the user makes with the type, bank and address dialogs, to validating the form and
 * posting it to the server. The loaded record fills the fields provinceCode, cityCode, userType,
 * bankId and hasBranch, which the dialogs overwrite and saveModifyPayee sends. A successful reply
 * is written to the local database and the order's modify-payee state is updated before a tips
 * dialog closes the screen.
 */
package com.caltetix.activity.order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.BLL.SystemService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.core.enums.UserTypeEnum;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.dbmodels.Bank;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.listener.BankSelectListener;
import com.caltetix.listener.ProvinceCityConfirmListener;
import com.caltetix.listener.UserTypeConfirmListener;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.BankListView;
import com.caltetix.view.ProvinceCityDialog;
import com.caltetix.view.TipsDialog;
import com.caltetix.view.UserTypeDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class ModifyPayeeActivity extends BaseActivity {
	
	private static final String TAG = "ModifyPayeeActivity";
	
	@ViewById
	ImageView imgPayeeBankCode;
	
	@ViewById
	TextView textViewUserType;
	
	@ViewById
	EditText txtPayeeName;
	
	@ViewById
	TextView txtPayeeBankName;
	
	@ViewById
	EditText txtPayeeBankCardNo;
	
	@ViewById
	TextView txtPayeeBankAddr;
	
	@ViewById
	EditText txtPayeePhone;
	
	@ViewById
	EditText txtPayeeSubbranchName;
	
	@ViewById
	RelativeLayout relativeLayoutSubbranch;
	
	@StringRes(R.string.modify_payee)
	String strTitle;
	
	private DBHelper dbHelper;
	private long orderId;
	private long userId;
	private OrderRecord orderRecord;
	private String provinceCode;
	private String cityCode;
	private int userType;
	private int bankId;
	/**
	 * Whether the chosen bank has subbranches; it decides whether the subbranch row is shown and
	 * whether a subbranch name is required on save.
	 */
	private boolean hasBranch;
	
	private GeoData geoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_payee);
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(strTitle);
		
		userId = getCurrentUserId();
		dbHelper = getHelper();
		orderId = getIntent().getLongExtra("orderId", 0L);
		//获取已选择的订单数据，用于更新收款人信息
		getOrderDataFromDb();
		
		geoData = GeoData.getInstance(this);
	}
	
	@Background
	void getOrderDataFromDb(){
		// Runs in the background; the fields set here are the starting values the dialogs
		// preselect and the save step sends unless the user changes them.
		orderRecord = RentService.getOrderRecordByOrderId(dbHelper, orderId);
		provinceCode = orderRecord.getPayeeBankProvinceCode();
		cityCode = orderRecord.getPayeeBankCityCode();
		userType = orderRecord.getPayeeType();
		bankId = orderRecord.getPayeeBankId();
		Bank bank = SystemService.getBankById(dbHelper, bankId);
		hasBranch = bank.isHasSubbranch();
		// Maps the bank's code to a drawable resource id for the bank logo.
		int iBankCodeDrawable = SystemService.getBankCode4Drawable(dbHelper, bank.getBankCode());
		
		updateUi(orderRecord, bank, iBankCodeDrawable);
	}
	
	@UiThread
	void updateUi(OrderRecord orderRecord, Bank bank, int iBankCodeDrawable){
		textViewUserType.setText(UserTypeEnum.fromValue(orderRecord.getPayeeType()).getDesc());
		txtPayeeName.setText(orderRecord.getPayeeName());
		txtPayeeBankName.setText(bank.getBankName());
		imgPayeeBankCode.setImageResource(iBankCodeDrawable);
		txtPayeeBankCardNo.setText(orderRecord.getPayeeCardNo());
		
		String provinceName = orderRecord.getPayeeBankProvinceName();
		String cityName = orderRecord.getPayeeBankCityName();
		// When the record holds no province or city names, they are looked up in GeoData from the
		// stored codes.
		if(StringUtil.isNullOrEmpty(provinceName)) {
			provinceName = geoData.getProvinceNameByCode(provinceCode);
		}
		if(StringUtil.isNullOrEmpty(cityName)) {
			cityName = geoData.getCityNameByCode(provinceCode, cityCode);
		}
		txtPayeeBankAddr.setText(provinceName + " " + cityName);
		// The subbranch row is only made visible here, and its stored value is filled in only for
		// banks that have subbranches.
		if(hasBranch) {
			relativeLayoutSubbranch.setVisibility(View.VISIBLE);
			txtPayeeSubbranchName.setText(orderRecord.getPayeeSubbranch());
		}
		
		txtPayeePhone.setText(orderRecord.getPayeePhone());
	}
	
	@Click(R.id.layoutUserType)
	void selectUserType() {
		final UserTypeDialog dialog = new UserTypeDialog(this);
		dialog.addConfirmListener(new UserTypeConfirmListener() {
			
			@Override
			public void onConfirm(int _userType) {
				// Storing the chosen type makes the next dialog.show preselect it and is what
				// saveModifyPayee sends as payeeType.
				userType = _userType;
				setUserType(userType);
			}
		});
		dialog.show(userType);
	}
	
	@UiThread
	void setUserType(int userType){
		textViewUserType.setText(UserTypeEnum.fromValue(userType).getDesc());
	}
	
	@Click(R.id.layoutSelectBank)
	void selectBank() {
		BankListView view = new BankListView(this, dbHelper, new BankSelectListener() {
			
			@Override
			public void onBankSelected(int position) {
				// The list position is turned into a bank id through BankListView.bankCodeArray.
				bankId = BankListView.bankCodeArray[position];
				getBankById();
			}
		});
		view.addChargeBank();
	}
	
	@Background
	void getBankById(){
		// An id of 0 is skipped, so the shown bank and hasBranch stay as they were.
		if(bankId != 0){
			Bank bank = SystemService.getBankById(dbHelper, bankId);
			setBank(bank);			
		}
	}
	
	@UiThread
	void setBank(Bank bank){
		int iBankCodeDrawable = SystemService.getBankCode4Drawable(dbHelper, bank.getBankCode());
		imgPayeeBankCode.setImageResource(iBankCodeDrawable);
		txtPayeeBankName.setText(bank.getBankName());
		// Unlike updateUi, this both shows and hides the subbranch row, so switching to a bank
		// without subbranches also drops the subbranch requirement on save.
		hasBranch = bank.isHasSubbranch();
		if(hasBranch) {
			relativeLayoutSubbranch.setVisibility(View.VISIBLE);
		} else {
			relativeLayoutSubbranch.setVisibility(View.GONE);
		}
	}
	
	@Click(R.id.layoutSelectAddress)
	void selectAddress() {
		final ProvinceCityDialog dialog = new ProvinceCityDialog(this);
		dialog.addConfirmListener(new ProvinceCityConfirmListener() {
			
			@Override
			public void onConfirm(String _provinceCode, String _provinceName,
					String _cityCode, String _cityName) {
				// Only the codes are kept for saving; the names are used just for display.
				provinceCode = _provinceCode;
				cityCode = _cityCode;
				setPayeeAddr(_provinceName, _cityName);
			}
		});
		dialog.show(provinceCode, cityCode, "");
	}
	
	@UiThread
	void setPayeeAddr(String _provinceName, String _cityName){
		txtPayeeBankAddr.setText(_provinceName + " " + _cityName);
	}
	
	@Click(R.id.btnSaveModifyPayee)
	void saveModifyPayee() {
		String payeeName = txtPayeeName.getText().toString();
		if(StringUtil.isNullOrWhiteSpace(payeeName)
				|| !ValidatorUtil.matches("^[\\u0391-\\uFFE5]{2,10}$", payeeName)) {
			showMiddleToast("请输入正确的收款人姓名");
			return;
		}
		
		// Spaces are removed first, so "6222 0000 0000 0000" becomes 16 digits; the pattern needs
		// a leading 1 to 9 followed by 8 to 22 digits, which gives 9 to 23 digits in all.
		String payeeBankCardNo = txtPayeeBankCardNo.getText().toString().replaceAll(" ", "");
		if(StringUtil.isNullOrWhiteSpace(payeeBankCardNo)
				|| !ValidatorUtil.matches("^[1-9]\\d{8,22}$", payeeBankCardNo)) {
			showMiddleToast("请输入正确的银行卡号");
			return;
		}
		
		String payeePhone = txtPayeePhone.getText().toString();
		if(StringUtil.isNullOrWhiteSpace(payeePhone)
				|| !ValidatorUtil.matches("^((13)|(14)|(15)|(17)|(18))\\d{9}$", payeePhone)) {
			showMiddleToast("请输入正确的手机号码");
			return;
		}
		
		// Stays empty when the bank has no subbranches, and is then sent as an empty string.
		String payeeSubbranch = "";
		if(hasBranch) {
			payeeSubbranch = txtPayeeSubbranchName.getText().toString();
			if(StringUtil.isNullOrWhiteSpace(payeeSubbranch)) {
				showMiddleToast("请输入正确的支行名称");
				return;
			}
		}
		
		/*
		 * 组装待上传的OrderRecord的json数据
		 */
		JSONObject modifyData = new JSONObject();
		// A failing put is only logged, and the request is still sent with whatever fields were
		// added before it.
		try {
			modifyData.put("orderId", orderRecord.getOrderId());
			modifyData.put("payeeType", userType);
			modifyData.put("payeeName", payeeName);
			modifyData.put("payeePhone", payeePhone);
			modifyData.put("payeeBankId", bankId);
			modifyData.put("payeeSubbranch", payeeSubbranch);
			// The inform-payee flag is not editable here and is copied unchanged from the loaded
			// record.
			modifyData.put("isInformPayee", orderRecord.isInformPayee());
			modifyData.put("payeeBankProvince", provinceCode);
			modifyData.put("payeeBankCity", cityCode);
			modifyData.put("payeeCardNo", payeeBankCardNo);
		} catch(JSONException e) {
			Log.w(TAG, String.format("saveModifyPayee failed: %s", e.getMessage()));
		}
		
		/*
		 * 获取除了实体记录表之外的所有表数据的json对象
		 */
		JSONObject excludeRentData = RentService.getExcludeRentData(dbHelper, userId);
		
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, 
				"payrent/savemodifypayee.htm", myHttpLisenter);
		httpRequest.addParam("orderRecord", modifyData);
		httpRequest.addParam("excludeRentData", excludeRentData);
		httpRequest.start();
	}
	
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		
		try {			
			// The reply's data object is written to the local database before the order's
			// modify-payee state is updated; a parse failure is only logged, and the success
			// dialog is still built.
			RentService.saveRentData(dbHelper, data.getJSONObject("data"));
			RentService.updateOrderFinancialMarkModifyPayeeState(dbHelper, orderId);
		} catch(Exception e) {
			Log.w(TAG, String.format("doOnNetworkSuccess parse response JsonData failed: %s", e.getMessage()));
		}
		final TipsDialog dialog = new TipsDialog(this,
				R.layout.dialog_tips, "修改收款人信息成功");
		dialog.setOnOkClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming the success dialog closes this screen.
				finish();
			}
		});
	}
}
