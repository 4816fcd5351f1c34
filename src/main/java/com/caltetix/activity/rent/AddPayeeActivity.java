/*
 * Collects a rent payee's details (type, name, bank, bank location, branch, card number, phone and
 * whether the landlord is notified), validates them and asks the server for rate figures before
 * opening the order confirmation screen. onCreate picks a preference group name (cookieName) from
 * the rent type and the order ids in the intent. It then fills the form either from the stored
 * order and rent records or from that preference group. Banks are looked up on a background thread
 * and shown through UI-thread methods. Next validates the form, saves it back into the same group
 * and posts the amount and pay period; the success callback forwards everything to
 * ConfirmOrderActivity_.
 */
package com.caltetix.activity.rent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.BLL.SystemService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.marsbase.enums.PayeeTypeEnum;
import com.caltetix.core.enums.RentTypeEnum;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.dbmodels.Bank;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.listener.BankSelectListener;
import com.caltetix.listener.InformPayeeConfirmListener;
import com.caltetix.listener.ProvinceCityConfirmListener;
import com.caltetix.listener.UserTypeConfirmListener;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.BankListView;
import com.caltetix.view.InformPayeeDialog;
import com.caltetix.view.ProvinceCityDialog;
import com.caltetix.view.UserTypeDialog;
import com.caltetix.wap.android.R;

import java.sql.Timestamp;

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
@SuppressLint("NewApi")
public class AddPayeeActivity extends BaseActivity {

	@ViewById
	RelativeLayout relativeLayoutSelectUserType,  relativeLayoutSubbranch,relativeLayoutSelectProvince, relativeLayoutBankList;
	
	@ViewById
	TextView textViewUserType, textViewPayeeName, textViewPayeeCardType, TextViewBankName, textViewSubbranch, textViewProvince, textViewIsInformPayee;
	
	@ViewById
	ImageView imageViewBankIcon;
	
	@ViewById
	EditText editTextPayeeName, editTextPayeeBankNo, editTextPayeePhone; 
	
	@ViewById
	Button buttonNext;
	
	@StringRes(R.string.add_payee)
	String addPayee;
	
	
	/**
	 * Shared lookup used to fill in province and city names when an order record stores only their
	 * codes.
	 */
	private GeoData geoData;
	private DBHelper dbHelper;
	private long userId;
	private long orderId;
	private long refferOrderId;
	private boolean isAllowRePay;
	
	private int rentType;
	/**
	 * Preference group that holds this form's values between visits; onCreate may replace it with
	 * a per-order or per-shop name, and every read and write in this class uses the current value.
	 */
	private String cookieName = "rent_house";

	/**
	 * Index into strIsInofrmPayeeShowText, so it must stay 0 or 1 or setIsInformPayee fails on the
	 * array lookup.
	 */
	private int isInformPayee;
	private String[] strIsInofrmPayeeShowText = { "不通知房东", "短信通知房东" };

	private String provinceCode, cityCode, provinceName, cityName;
	
	private int payeeType;
	private String payeeBankNo;

	private int bankId; 
	private String subbranchName;
	private String bankName, bankCode;
	
	/**
	 * Set on a background thread by getBankById and read by setUserType to decide whether a
	 * personal payee needs the branch row.
	 */
	private Bank bank = null;
	
	private String payMonthBegin; 
	private int payMonths;
	/**
	 * Filled from preferences only when Next passes validation, then kept so the success callback
	 * can pass them on.
	 */
	private double rentPayed, deposit, otherMoney, amountMoney;
	
	/**
	 * Matches the request in onActivityResult so only results from the branch picker are applied.
	 */
	private static final int REQUEST_CODE_SUBBRANCH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addpayee);

		// 添加到退出管理器里面
		ExitApplication.getInstance().addActivity(this);
		
		dbHelper = getHelper();
		geoData = GeoData.getInstance(this);
		
		// Defaults apply before any stored data is loaded: no notification, personal payee, no
		// bank chosen.
		isInformPayee = 0;
		payeeType = PayeeTypeEnum.PERSONAL.getCode();
		bankId = 0;
		bank = null;

		userId = getCurrentUserId();

		Intent intent = getIntent();
		isAllowRePay = intent.getBooleanExtra("isAllowRePay", false);
		orderId = intent.getLongExtra("orderId", 0);
		// refferOrderId still holds its field default here, so a missing extra leaves it at 0.
		refferOrderId = intent.getLongExtra("refferOrderId", refferOrderId);
		rentType = intent.getIntExtra("rentType", RentTypeEnum.HOUSE.getValue());
		
		if(rentType == RentTypeEnum.SHOPS_OFFICE.getValue()) {
			cookieName = "rentShop";
		}

		// An order id means an existing order is being edited; a referenced order means a repay or
		// re-rent; with neither, the form comes from the generic preference group. Each case sets
		// cookieName before loading so later saves go to the same group.
		if (orderId > 0) {
			cookieName = getEditOrderCookieName(orderId);
			getDataFromDB();
		} else if (refferOrderId > 0) {
			
			if(isAllowRePay) {
				cookieName = getRePayOrderCookieName(refferOrderId);
			} else {
				cookieName = getReRentOrderCookieName(refferOrderId);
			}

			getDataFromDB();
		} else {
			getDataByUserCookie();
		}

		setHeaderTitle(addPayee);
		
		editTextPayeeBankNo.addTextChangedListener(new TextWatcher() {
        	
			// State is shared across the three callbacks of one edit: beforeTextChanged records
			// the old length and space count, onTextChanged decides whether to reformat, and
			// afterTextChanged rebuilds the text.
			int beforeTextLength=0;
			int onTextLength=0;
			boolean isChanged=false;			
			int location = 0;
			private char[] tempChar;						
			private StringBuffer buffer = new StringBuffer();			
			int konggeNumberB = 0;
								
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			int count) {
				onTextLength = s.length();
				
				buffer.append(s.toString());
				
				// The !isChanged test also stops re-entry: setText in afterTextChanged fires this
				// watcher again while isChanged is still true, so the nested call sets it false
				// and skips reformatting.
				if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
					isChanged = true;
				} else
					isChanged = false;				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
								
				beforeTextLength =s.length();
				
				// The buffer is cleared before each edit so that onTextChanged holds only the new
				// full text.
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						konggeNumberB++;
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if (isChanged) {
					location = editTextPayeeBankNo.getSelectionEnd();
					int index = 0;
					// First removes all spaces, leaving only the typed characters.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ')
							buffer.deleteCharAt(index);
						else
							index++;
					}
					
					index = 0;
					int konggeNumberC = 0;
					// Then regroups in fours. Inserting at 4 and stepping past the space makes the
					// next insert land at 9, and so on, allowing up to five spaces. For example
					// "12345678" becomes "1234 5678", and since index then equals the length, no
					// trailing space is added.
					while (index < buffer.length()) {
						if (index == 4 || index == 9 || index == 14 || index == 19 || index == 24 )  {

							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}
					
					// Moves the cursor past spaces added by this edit. Typing the fifth digit
					// after "1234" gives one space now against none before, so the cursor shifts
					// right by one and stays after the new digit.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}					
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					
					// The shifted cursor is clamped to the new text length so
					// Selection.setSelection gets a valid position.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					
					editTextPayeeBankNo.setText(str);
					Editable etable = editTextPayeeBankNo.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
	}

	@Override
	protected void onStart() {

		super.onStart();
		
		// Next is disabled while the rate request is pending, so it is re-enabled whenever the
		// screen comes back, for example after returning from the confirmation screen.
		buttonNext.setClickable(true);
	}
	
	/**
	 * Loads the payee fields from the records of orderId. If the rent record may no longer be
	 * edited by this user, the payee inputs are locked but still shown.
	 */
	private void getDataFromDB() {
		OrderRecord orderRecord = RentService.getOrderRecordByOrderId(dbHelper,
				orderId);
		RentRecord rentRecord = RentService.getRentRecordByOrderId(dbHelper,
				orderId);

		boolean isAllowEditPayRentOrder = RentService.isAllowEditPayrentOrder(
				dbHelper, userId, rentRecord);

		if (!isAllowEditPayRentOrder) {
			relativeLayoutSelectUserType.setClickable(false);
			editTextPayeeName.setEnabled(false);
			relativeLayoutBankList.setClickable(false);
			editTextPayeeBankNo.setEnabled(false);
			relativeLayoutSelectProvince.setClickable(false);
			editTextPayeePhone.setEnabled(false);
		}
		
		// When no order record exists for orderId, as when only refferOrderId was passed, the
		// referenced order's record supplies the payee values.
		if(orderRecord == null) {
			orderRecord = RentService.getOrderRecordByOrderId(dbHelper, refferOrderId);
		}

		isInformPayee = orderRecord.isInformPayee();
		setIsInformPayee(isInformPayee);

		
		provinceCode = String.valueOf(orderRecord.getPayeeBankProvinceCode());
		cityCode = String.valueOf(orderRecord.getPayeeBankCityCode());
		provinceName = orderRecord.getPayeeBankProvinceName();
		
		// Stored names win; empty names are rebuilt from the codes through GeoData.
		if(StringUtil.isNullOrWhiteSpace(provinceName)) {
			provinceName = geoData.getProvinceNameByCode(provinceCode);
		}
		
		cityName = orderRecord.getPayeeBankCityName();
		if(StringUtil.isNullOrWhiteSpace(cityName)) {
			cityName = geoData.getCityNameByCode(provinceCode, cityCode);
		}
		
		setProvince(provinceName, cityName);
		
		int payeeType = orderRecord.getPayeeType();
		setUserType(payeeType);
			
		String payeeName = orderRecord.getPayeeName();
		String payeePhone = orderRecord.getPayeePhone();
		String payeeBankNo = orderRecord.getPayeeCardNo();
		setPayeeInfo(payeeName, payeePhone, payeeBankNo);

		bankId = orderRecord.getPayeeBankId();
		subbranchName = orderRecord.getPayeeSubbranch();
		// Bank details load asynchronously; subbranchName must be set first because setBank shows
		// it once the bank arrives.
		getBankById(bankId);
	}

	/**
	 * Runs on the UI thread because getBankById calls it from a background thread. The branch row
	 * is shown for company payees or banks with branches, and a saved branch name is restored into
	 * it.
	 */
	@UiThread
	void setBank(Bank bank) {
		if(bank != null) {
			
			bankCode = bank.getBankCode();
			bankName = bank.getBankName();
			
			int iBankCodeDrawable = SystemService.getBankCode4Drawable(dbHelper, bankCode);
			imageViewBankIcon.setVisibility(View.VISIBLE);
			imageViewBankIcon.setImageResource(iBankCodeDrawable);
			TextViewBankName.setText(bankName);
			
			if (payeeType == PayeeTypeEnum.COMPANY.getCode()
					|| bank.isHasSubbranch()) {
				relativeLayoutSubbranch.setVisibility(View.VISIBLE);
				if (!StringUtil.isNullOrWhiteSpace(subbranchName)) {
					textViewSubbranch.setText(subbranchName);
				}
			} else {
				relativeLayoutSubbranch.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Runs off the UI thread; a bankId of 0 means no bank chosen and leaves the bank views
	 * unchanged.
	 */
	@Background
	void getBankById(int bankId) {
		if(bankId != 0) {
			bank = SystemService.getBankById(dbHelper, bankId);
			setBank(bank);
		}
	}

	/**
	 * Mirrors getDataFromDB but reads the keys that getRentRate writes, so both methods must use
	 * the same key names.
	 */
	private void getDataByUserCookie() {
		isInformPayee = getIntDataFromSharePreferences(cookieName, "is_inform_payee");
		setIsInformPayee(isInformPayee);
		
		provinceCode = getDataFromSharePreferences(cookieName,"payee_bank_province_code");
		cityCode = getDataFromSharePreferences(cookieName,"payee_bank_city_code");
		provinceName = getDataFromSharePreferences(cookieName,"payee_bank_province_name");
		cityName = getDataFromSharePreferences(cookieName, "payee_bank_city_name");
		setProvince(provinceName, cityName);

		int userType = getIntDataFromSharePreferences(cookieName, "user_type");
		setUserType(userType);
		
		String payeeName = getDataFromSharePreferences(cookieName, "payee_name");
		String payeePhone = getDataFromSharePreferences(cookieName,"payee_mobile");
		String payeeBankNo = getDataFromSharePreferences(cookieName, "payee_bank_no");
		setPayeeInfo(payeeName, payeePhone, payeeBankNo);
		
		bankId = getIntDataFromSharePreferences(cookieName, "payee_bank_id");
		subbranchName = getDataFromSharePreferences(cookieName, "payee_subbranch");
		getBankById(bankId);
	}

	/**
	 * Shows one of the two display texts for the notify choice; values other than 0 or 1 throw on
	 * the array lookup.
	 */
	@UiThread
	void setIsInformPayee(int isInformPayee) {
		String str = strIsInofrmPayeeShowText[isInformPayee];
		textViewIsInformPayee.setText(str);
	}

	/**
	 * The label is updated only when both names are present; otherwise it keeps its current text.
	 */
	@UiThread
	void setProvince(String provinceName, String cityName) {
		if (!StringUtil.isNullOrWhiteSpace(provinceName)
				&& !StringUtil.isNullOrWhiteSpace(cityName)) {
			textViewProvince.setText(provinceName + " " + cityName);
		}
	}

	/**
	 * Only non-blank values overwrite the inputs. The card number goes through
	 * StringUtil.getTrimBankNoString before display.
	 */
	@UiThread
	void setPayeeInfo(String payeeName, String payeePhone,
			String payeeBankNo) {
		if (!StringUtil.isNullOrWhiteSpace(payeeName)) {
			editTextPayeeName.setText(payeeName);
		}
		if (!StringUtil.isNullOrWhiteSpace(payeePhone)) {
			editTextPayeePhone.setText(payeePhone);
		}
		if (!StringUtil.isNullOrWhiteSpace(payeeBankNo)) {
			editTextPayeeBankNo.setText(StringUtil
					.getTrimBankNoString(payeeBankNo));
		}
	}

	/**
	 * Values below 1 are ignored, so an unset stored type keeps the default personal payee.
	 * Personal payees need a branch only if the chosen bank has branches; company payees always
	 * show the branch row.
	 */
	@UiThread
	void setUserType(int payeeType) {
		if (payeeType >= 1) {

			this.payeeType = payeeType;
			textViewUserType.setText(PayeeTypeEnum.fromValue(payeeType).getDesc());

			if (payeeType == PayeeTypeEnum.PERSONAL.getCode()) {
				textViewPayeeName.setText("开户姓名");
				textViewPayeeCardType.setText("银行卡号");
				
				if(bank != null && bank.isHasSubbranch()) {
					relativeLayoutSubbranch.setVisibility(View.VISIBLE);
				} else {
					relativeLayoutSubbranch.setVisibility(View.GONE);
				}
			} else {
				textViewPayeeName.setText("公司名称");
				textViewPayeeCardType.setText("公司账号");
				
				relativeLayoutSubbranch.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Checks run in a fixed order (name, bank, card number, bank location, phone, branch) and stop
	 * at the first failure with a toast. The button stays clickable on those paths because it is
	 * disabled only just before the request is sent.
	 */
	@Click(R.id.buttonNext)
	void getRentRate() {
		String payeeName = this.editTextPayeeName.getText().toString();

		if (payeeType == PayeeTypeEnum.PERSONAL.getCode()) {
			if (StringUtil.isNullOrWhiteSpace(payeeName)
					|| (!ValidatorUtil.matches("^[\\u0391-\\uFFE5]{2,10}$", payeeName))) {
				showMiddleToast("请输入正确的房东姓名");
				return;
			}
		} else {
			if (StringUtil.isNullOrWhiteSpace(payeeName)
					|| (!ValidatorUtil.matches(
							"^([\\u0391-\\uFFE5]|[a-zA-Z0-9]){4,50}$",
							payeeName))) {
				showMiddleToast("请输入正确的公司名称");
				return;
			}
		}

		if (bankId == 0) {
			showMiddleToast("请选择开户银行");
			return;
		} else {

			// Spaces added by the formatter are removed before the check. For example "6222 0212
			// 3456 7890" becomes 16 digits, which fits a non-zero first digit plus 8 to 22 more
			// digits.
			payeeBankNo = this.editTextPayeeBankNo.getText().toString().replaceAll(" ", "");
			if (!StringUtil.isNullOrWhiteSpace(payeeBankNo)
					&& ValidatorUtil.matches("^[1-9]\\d{8,22}$", payeeBankNo)) {

				if (StringUtil.isNullOrWhiteSpace(provinceCode)) {
					showMiddleToast("请选择开户银行所在地");
					return;
				}

				String payeePhone = this.editTextPayeePhone.getText().toString();
				if (!StringUtil.isNullOrWhiteSpace(payeePhone)
						&& ValidatorUtil.matches(
								"^((13)|(14)|(15)|(17)|(18))\\d{9}$", payeePhone)) {

					// The branch is required only while its row is visible, and its value is read
					// from the text view, where onActivityResult places the picked name.
					if (relativeLayoutSubbranch.getVisibility() != View.GONE) {
						subbranchName = textViewSubbranch.getText()
								.toString();
						if (StringUtil.isNullOrWhiteSpace(subbranchName)) {
							showMiddleToast("请选择开户支行");
							return;
						}
					}
					
					// Everything is saved before the request, so returning to this screen refills
					// the form from the same group.
					saveDataToSharePreferences(cookieName, "payee_name", payeeName);
					saveDataToSharePreferences(cookieName, "payee_bank_no", payeeBankNo);
					saveDataToSharePreferences(cookieName, "payee_mobile",payeePhone);
					
					saveDataToSharePreferences(cookieName, "user_type", payeeType);
					saveDataToSharePreferences(cookieName, "is_inform_payee", isInformPayee);
					
					saveDataToSharePreferences(cookieName,
							"payee_bank_province_code", provinceCode);
					saveDataToSharePreferences(cookieName,
							"payee_bank_city_code", cityCode);
					saveDataToSharePreferences(cookieName,
							"payee_bank_province_name", provinceName);
					saveDataToSharePreferences(cookieName,
							"payee_bank_city_name", cityName);
					
					saveDataToSharePreferences(cookieName, "payee_bank_id", bankId);
					saveDataToSharePreferences(cookieName, "payee_subbranch",
							subbranchName == null ? "" : subbranchName);
					
					// Payment figures are read from the same preference group rather than from
					// this form.
					payMonthBegin = getDataFromSharePreferences(cookieName, "pay_begin_date");
					payMonths = getIntDataFromSharePreferences(cookieName, "pay_count");
					rentPayed = getFloatDataFromSharePreferences(cookieName, "rent_payed");
					deposit = getFloatDataFromSharePreferences(cookieName, "deposit");
					otherMoney = getFloatDataFromSharePreferences(cookieName, "other_money");
					
					// For example rent 3000, deposit 3000 and other 200 give an order amount of
					// 6200.
					amountMoney = rentPayed + deposit + otherMoney;
					
					Timestamp payBegin = DateUtil.fromString(payMonthBegin, "yyyy-MM-dd");
					// The period end is the begin date plus payMonths months; pay_begin_date must
					// be in yyyy-MM-dd form.
					Timestamp payEnd = DateUtil.addMonths(payBegin, payMonths);
					
					// Disabled to stop repeat requests; the network callbacks and onStart turn it
					// back on.
					buttonNext.setClickable(false);
					
					SuffixHttpHelper httpRequest = new SuffixHttpHelper(AddPayeeActivity.this, "payrent/getrentrate.htm", myHttpLisenter);
					
					httpRequest.addParam("orderId", orderId);
					httpRequest.addParam("payMonthBegin", payBegin);
					httpRequest.addParam("payMonthEnd", payEnd);
					httpRequest.addParam("orderMoney", amountMoney);
					httpRequest.start();
					
				} else {
					showMiddleToast("请输入正确的手机号码");
				}
			} else {
				showMiddleToast("请输入正确的银行卡号");
			}
		}

	}

	@Click(R.id.relativeLayoutBankList)
	void selectBank() {
		BankListView view = new BankListView(this, dbHelper, new BankSelectListener() {
			
			@Override
			public void onBankSelected(int index) {
				// Choosing a different bank clears the previous branch, since branches belong to
				// one bank; choosing the same bank keeps it.
				if (BankListView.bankCodeArray[index] != bankId) {
					subbranchName = null;
					textViewSubbranch.setText("");
				}
				bankId = BankListView.bankCodeArray[index];
				getBankById(bankId);
			}
		});
		view.addChargeBank();
	}

	@Click(R.id.relativeLayoutInformPayee)
	void selectIsInformPayee() {
		InformPayeeDialog dialog = new InformPayeeDialog(this);
		dialog.addConfirmListener(new InformPayeeConfirmListener() {
			@Override
			public void onConfirm(int _isInformPayee) {
				isInformPayee = _isInformPayee;
				setIsInformPayee(isInformPayee);
			}
		});
		// The dialog opens with the current choice, and the listener stores the new one before
		// updating the label.
		dialog.show(isInformPayee);
	}

	@Click(R.id.relativeLayoutSelectProvince)
	void selectProvince() {
		ProvinceCityDialog dialog = new ProvinceCityDialog(this);
		dialog.addConfirmListener(new ProvinceCityConfirmListener() {
			@Override
			public void onConfirm(String _provinceCode, String _provinceName,
					String _cityCode, String _cityName) {
				provinceCode = _provinceCode;
				cityCode = _cityCode;
				provinceName = _provinceName;
				cityName = _cityName;
				setProvince(provinceName, cityName);
			}
		});
		// The dialog opens at the saved province and city; confirming replaces all four fields
		// together so codes and names stay paired.
		dialog.show(provinceCode, cityCode, "");
	}

	@Click(R.id.relativeLayoutSelectUserType)
	void selectPayeeType() {
		UserTypeDialog dialog = new UserTypeDialog(this);
		dialog.addConfirmListener(new UserTypeConfirmListener() {
			@Override
			public void onConfirm(int _payeeType) {
				// setUserType updates payeeType and the branch row in one step.
				setUserType(_payeeType);
			}
		});
		dialog.show(payeeType);
	}
	
	@Click(R.id.relativeLayoutSubbranch)
	void selectPayeeSubbranch() {
		
		// The branch picker needs both the bank and the province, so both are checked before it
		// opens.
		if(bankId == 0) {
			showMiddleToast("请选择开户银行");
			return;
		}
		
		if(StringUtil.isNullOrWhiteSpace(provinceCode)) {
			showMiddleToast("请选择开户行所在地");
			return;
		}
		
		Intent intent = new Intent(this, SelectSubbranchActivity_.class);
		
		intent.putExtra("bankId", bankId);
		intent.putExtra("provinceCode", provinceCode);
		intent.putExtra("cityCode", cityCode);
		
		startActivityForResult(intent, REQUEST_CODE_SUBBRANCH);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_SUBBRANCH){
			// Only the text view is updated; subbranchName is read from it when Next is pressed.
			String branchName = data.getStringExtra("branchName");
			textViewSubbranch.setText(branchName);
   	    }
    }

	/**
	 * Both network failure paths re-enable Next so the user can retry.
	 */
	@Override
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String errorMsg) {
		super.doOnNetworkFailed(httpHelper, errorMsg);
		buttonNext.setClickable(true);
	}
	
	@Override
	protected void doOnNetworkError(BaseHttpHelper httpHelper, String errosMsg) {
		
		super.doOnNetworkError(httpHelper, errosMsg);
		buttonNext.setClickable(true);
	}
	
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies) {

		// If the response cannot be parsed, the failure is logged, a toast is shown and the
		// button is made clickable again.
		try {
			// The response must contain a data object with t1Rate and t1RateDiscount; either
			// missing raises JSONException.
			JSONObject responseData = data.getJSONObject("data");
			double t1Rate = responseData.getDouble("t1Rate");
			double t1RateDiscount = responseData.getDouble("t1RateDiscount");
			
			// All values collected here and in getRentRate are forwarded, because the confirmation
			// screen is given them through the intent.
			Intent intent = new Intent(AddPayeeActivity.this, ConfirmOrderActivity_.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("rentType", rentType);
			intent.putExtra("t1Rate", t1Rate);
			intent.putExtra("t1RateDiscount", t1RateDiscount);
			
			intent.putExtra("rentPayed", rentPayed);
			intent.putExtra("deposit", deposit);
			intent.putExtra("amountMoney", amountMoney);
			intent.putExtra("payMonthBegin", payMonthBegin);
			intent.putExtra("payMonths", payMonths);
			
			intent.putExtra("isInformPayee", isInformPayee);
			
			intent.putExtra("bankName", bankName);
			intent.putExtra("bankCode", bankCode);
			intent.putExtra("bankId", bankId);
			intent.putExtra("payeeType", payeeType);
			intent.putExtra("subbranchName", subbranchName);
			intent.putExtra("payeeProvinceCode", provinceCode);
			intent.putExtra("payeeProvinceName", provinceName);
			intent.putExtra("payeeCityName", cityName);
			intent.putExtra("PayeeCityCode", cityCode);
			intent.putExtra("payeeBankNo", payeeBankNo);
			intent.putExtra("otherMoney", otherMoney);
			intent.putExtra("refferOrderId", refferOrderId);
			intent.putExtra("isAllowRePay", isAllowRePay);

			startActivity(intent);
			
		} catch (JSONException e) {
			Log.w(TAG, String.format("doOnNetworkSuccess failed: %s", e.getMessage()));
			showMiddleToast("获取费率失败，请重试");
			buttonNext.setClickable(true);
		}
		
	}
	
    /**
     * Used as the log tag in doOnNetworkSuccess.
     */
    private static String TAG = AddPayeeActivity.class.getSimpleName();
	
}
