/*
 * Shows a confirmation summary for a rent payment order and submits it to the server when the user
 * confirms. onCreate loads the current user, then updateUi reads intent extras and the
 * SharedPreferences group named by cookieName into the fields and fills the views. A click runs
 * getRentData on a background thread, which builds the request JSON from those same fields and
 * passes it to doSaveRentData on the UI thread to send it. On a successful response the order is
 * stored in the local database, the preference group is cleared, and the next screen is chosen by
 * comparing the paid amount with the order amount; on failure the button is made clickable again.
 */
package com.caltetix.activity.rent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.BLL.SystemService;
import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.activity.order.OrderStartHelper;
import com.caltetix.activity.pay.PayStartHelper;
import com.caltetix.core.enums.RentTypeEnum;
import com.caltetix.marsbase.utils.BigDecimal;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.RentHouse;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.dbmodels.user.User;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.wap.android.R;

import java.sql.Timestamp;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 提交租房数据
 * 
 */
@EActivity
public class ConfirmOrderActivity extends BaseActivity {
	/**
	 * Log tag used by the catch blocks, which log a warning and otherwise swallow the exception.
	 */
	private static final String TAG = "ConfirmOrderActivity";

	@ViewById
	Button buttonConfirmOrder;
	@ViewById
	ImageView imageViewBankIcon;
	@ViewById
	TextView textViewAddress;
	@ViewById
	TextView textViewFeeDesc;
	@ViewById
	TextView textViewTotalAmount;
	@ViewById
	TextView textViewPayCountDesc;
	@ViewById
	TextView textViewPayAmountDesc;
	@ViewById
	TextView textViewDepositDesc;
	@ViewById
	TextView textViewWaterFeeDesc;
	@ViewById
	TextView textViewPayeeName;
	@ViewById
	TextView textViewBankName;
	@ViewById
	TextView textViewPayeePhoneDesc;
	@ViewById
	TextView textViewIsInformPayee;

	/**
	 * Injected header title, applied in onCreate.
	 */
	@StringRes(R.string.confirm_order)
	String confirmOrder;

	private String cellName, address;
	private int hallCount, roomCount, support;
	private int rentType, payMonths, payeeType;
	/**
	 * Money values read from intent extras; amountMoney is the base for the service fee and the
	 * total.
	 */
	private double t1Rate, t1RateDiscount, rentPayed, deposit, otherMoney,
			amountMoney;
	/**
	 * Used as an index into strIsInofrmPayeeShowText, so it must be 0 or 1.
	 */
	private int isInformPayee;
	private String strRentBeginDate, strRentEndDate, strPayMonthBegin,
			strPayMonthEnd;
	private String payeeBankNo, payeePhone, payeeName;
	private String provinceName, cityName, areaName;
	private String provinceCode, cityCode, areaCode;
	private String payeeProvinceCode, payeeCityCode;
	private String payeeProvinceName, payeeCityName;
	/**
	 * orderId starts from the intent extra; parseDataToDB replaces it with the id returned by
	 * RentService.saveRentData, and later lookups use that new value.
	 */
	private long orderId, refferOrderId;
	private int bankId;
	private String bankIcon, subbranchName, bankName, bankNo;

	private DBHelper dbHelper;
	private User user;
	/**
	 * Name of the SharedPreferences group that holds the entered order data; updateUi may replace
	 * it, and it is deleted after a successful save.
	 */
	private String cookieName = "rent_house";
	private boolean isAllowRePay;
	/**
	 * 0 or 1, read from preferences; it selects the address text and which image id list is sent.
	 */
	private int hasContract;
	/**
	 * Labels for isInformPayee 0 and 1.
	 */
	private String[] strIsInofrmPayeeShowText = { "不通知房东", "短信通知房东" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);

		// Registration lets removeActivityExceptMain close this screen after a successful save.
		ExitApplication.getInstance().addActivity(this);

		dbHelper = getHelper();

		setHeaderTitle(confirmOrder);
		// Must be loaded before updateUi, which reads user.isVip() to decide whether a fee is
		// charged.
		user = UserService.getUserFromDbByUserId(dbHelper, getCurrentUserId());

		updateUi();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-enables the button on each start, for example when returning from a later screen,
		// because doSaveRentData disables it and a successful save does not enable it again.
		buttonConfirmOrder.setClickable(true);
	}

	@UiThread
	void updateUi() {
		Intent intent = getIntent();
		// 是否为重新缴费
		isAllowRePay = intent.getBooleanExtra("isAllowRePay", false);

		rentType = intent.getIntExtra("rentType", RentTypeEnum.HOUSE.getValue());
		orderId = intent.getLongExtra("orderId", 0);
		refferOrderId = intent.getLongExtra("refferOrderId", 0);
		// 通过该标识获取SharePreferences
		if(isAllowRePay){
			cookieName = getRePayOrderCookieName(refferOrderId);
		}else if (refferOrderId > 0) {
			cookieName = getReRentOrderCookieName(refferOrderId);
		} else if (orderId > 0) {
			cookieName = getEditOrderCookieName(orderId);
		} else if (rentType == RentTypeEnum.SHOPS_OFFICE.getValue()) {
			cookieName = "rentShop";
		}

		// Without extras the fee rate defaults to 0.01 and the discount factor to 1.0, meaning no
		// discount.
		t1Rate = intent.getDoubleExtra("t1Rate", 0.01);
		t1RateDiscount = intent.getDoubleExtra("t1RateDiscount", 1.0);
		rentPayed = intent.getDoubleExtra("rentPayed", 0);
		deposit = intent.getDoubleExtra("deposit", 0);
		amountMoney = intent.getDoubleExtra("amountMoney", 0);
		payMonths = intent.getIntExtra("payMonths", 1);
		isInformPayee = intent.getIntExtra("isInformPayee", 0);

		payeeType = intent.getIntExtra("payeeType", 1);

		payeeProvinceCode = intent.getStringExtra("payeeProvinceCode");
		payeeProvinceName = intent.getStringExtra("payeeProvinceName");
		payeeCityCode = intent.getStringExtra("PayeeCityCode");
		payeeCityName = intent.getStringExtra("payeeCityName");
		payeeBankNo = intent.getStringExtra("payeeBankNo");

		// payMonthBegin must be present in yyyy-MM-dd form; the end of the paid period is that
		// date plus payMonths months, so payMonths 3 gives a date three months later.
		strPayMonthBegin = intent.getExtras().getString("payMonthBegin");
		Timestamp payBegin = DateUtil.fromString(strPayMonthBegin,
				"yyyy-MM-dd");
		strPayMonthEnd = DateUtil.formatDate(
				DateUtil.addMonths(payBegin, payMonths),
				"yyyy-MM-dd");

		otherMoney = intent.getDoubleExtra("otherMoney", 0);

		bankName = intent.getStringExtra("bankName");
		subbranchName = intent.getStringExtra("subbranchName");
		bankIcon = intent.getStringExtra("bankCode");
		bankId = intent.getIntExtra("bankId", 0);

		// Payee name, phone and card number come from the preference group, not from extras.
		bankNo = getDataFromSharePreferences(cookieName,
				"payee_bank_no");
		payeePhone = getDataFromSharePreferences(cookieName,
				"payee_mobile");
		payeeName = getDataFromSharePreferences(cookieName,
				"payee_name");

		hasContract = getIntDataFromSharePreferences(cookieName, "has_contract");

		// Number of months in the rent term, used to derive the rent end date.
		int count = getIntDataFromSharePreferences(cookieName,
				"rent_count");

		// For a re-rent or repay, the house details come from the local database records of the
		// referenced order instead of from preferences.
		if (refferOrderId > 0) {
			RentRecord rentRecord = RentService.getRentRecordByOrderId(dbHelper,
					refferOrderId);
			RentHouse rentHouse = RentService.getRentHouseByHouseId(dbHelper,
					rentRecord.getHouseId());

			rentType = rentHouse.getRentType();
			// 判断是否为重新缴费
			if(isAllowRePay){
				strRentEndDate = DateUtil.formatDate(
						rentRecord.getRentEndDate(),
						"yyyy-MM-dd");
				strRentBeginDate = DateUtil.formatDate(
						rentRecord.getRentBeginDate(),
						"yyyy-MM-dd");

			}else {
				strRentBeginDate = getDataFromSharePreferences(cookieName,
						"rent_begin_date");
				Timestamp rentBegin = DateUtil.fromString(strRentBeginDate,
						"yyyy-MM-dd");
				strRentEndDate = DateUtil.formatDate(
						DateUtil.addMonths(rentBegin, count),
						"yyyy-MM-dd");
			}

			cellName = rentHouse.getCellName();
			address = rentHouse.getAddr();
			hallCount = rentHouse.getHallCount();
			roomCount = rentHouse.getRoomCount();
			support = rentHouse.getSupporting();

			provinceCode = rentHouse.getProvinceCode();
			cityCode = rentHouse.getCityCode();
			areaCode = rentHouse.getAreaCode();
		} else {
			strRentBeginDate = getDataFromSharePreferences(cookieName,
					"rent_begin_date");
			Timestamp rentBegin = DateUtil.fromString(strRentBeginDate,
					"yyyy-MM-dd");
			strRentEndDate = DateUtil.formatDate(
					DateUtil.addMonths(rentBegin, count),
					"yyyy-MM-dd");

			// Re-formats the parsed begin date so the value that is sent has the yyyy-MM-dd form.
			strRentBeginDate = DateUtil.format(rentBegin,
					"yyyy-MM-dd");

			cellName = getDataFromSharePreferences(cookieName,
					"rent_cell");
			address = getDataFromSharePreferences(cookieName,
					"rent_address");
			roomCount = getIntDataFromSharePreferences(cookieName,
					"room_count");
			hallCount = getIntDataFromSharePreferences(cookieName,
					"hall_count");
			support = getIntDataFromSharePreferences(cookieName,
					"support");

			// The province, city and area names are set only in this branch; in the re-rent branch
			// they stay null when passed to parseDataToDB.
			provinceCode = getDataFromSharePreferences(cookieName,
					"province_code");
			provinceName = getDataFromSharePreferences(cookieName,
					"province_name");
			cityCode = getDataFromSharePreferences(cookieName,
					"city_code");
			cityName = getDataFromSharePreferences(cookieName,
					"city_name");
			areaCode = getDataFromSharePreferences(cookieName,
					"area_code");
			areaName = getDataFromSharePreferences(cookieName,
					"area_name");
		}

		// Empty strings keep "null" out of the address text and out of the request JSON.
		if (cellName == null)
			cellName = "";

		if (address == null)
			address = "";

		// With a contract, a fixed contract label is shown instead of the cell name and address.
		if (hasContract == 0) {
			textViewAddress.setText(cellName + address);
		} else {
			textViewAddress.setText("租房合同");
		}

		// VIP users keep a fee of zero. Others pay amountMoney × t1Rate × t1RateDiscount, so 2000
		// × 0.01 × 0.5 gives a fee of 10.00 and a total of 2010.
		BigDecimal fee = BigDecimal.getInstance(0.0);
		// VIP用户不收取手续费

		if (user.isVip() == 0) {

			fee = BigDecimal.getInstance(amountMoney).multiply(t1Rate)
					.multiply(t1RateDiscount);
		}
		// The total shown is fee plus amountMoney.
		textViewFeeDesc.setText("￥" + String.format("%.2f", fee.doubleValue()));
		textViewTotalAmount.setText("￥"
				+ fee.add(amountMoney).format());

		textViewPayCountDesc.setText(payMonths + "个月" + "(" + strPayMonthBegin
				+ " 至  " + strPayMonthEnd + ")");
		textViewPayAmountDesc
				.setText("￥" + String.format("%.2f", rentPayed));
		textViewDepositDesc
				.setText("￥" + String.format("%.2f", deposit));
		textViewWaterFeeDesc.setText("￥"
				+ String.format("%.2f", otherMoney));
		// Shows only the last four characters of the card number, so bankNo must be non-null and
		// at least four characters long or substring throws.
		textViewPayeeName.setText(payeeName + "(" + "尾号" + bankNo.substring(bankNo.length() - 4, bankNo.length()) + ")");
		textViewBankName.setText(bankName);
		textViewPayeePhoneDesc.setText(payeePhone);

		textViewIsInformPayee.setText("("
				+ strIsInofrmPayeeShowText[isInformPayee] + ")");

		// This local variable shadows the field but comes from the same getHelper call.
		DBHelper dbHelper = getHelper();
		// The bankCode extra is mapped to a drawable resource id for the bank icon.
		int iBankCodeDrawable = SystemService.getBankCode4Drawable(dbHelper,
				bankIcon);
		imageViewBankIcon.setImageResource(iBankCodeDrawable);
	}

	@Override
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String errorMsg) {
		// Lets the user retry after the request fails.
		super.doOnNetworkFailed(httpHelper, errorMsg);
		buttonConfirmOrder.setClickable(true);

	}

	@Override
	protected void doOnNetworkError(BaseHttpHelper httpHelper, String errosMsg) {
		// Lets the user retry after an error response.
		super.doOnNetworkError(httpHelper, errosMsg);
		buttonConfirmOrder.setClickable(true);

	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject jsonData, Header[] headers) {
		try {
			JSONObject data = jsonData.getJSONObject("data");
			// Must run first: parseDataToDB sets orderId, which the lookups below depend on.
			parseDataToDB(data);
			deleteDataFromSharePreferences(cookieName);

			// Closes the other registered screens except the main one before moving on.
			ExitApplication.getInstance().removeActivityExceptMain();

			BigDecimal rentPayed = RentService.getRentPayedByOrderId(dbHelper,
					orderId);
			OrderRecord orderRecord = RentService.getOrderRecordByOrderId(
					dbHelper, orderId);
			// If the amount already paid equals the order amount as doubles, for example 2000 and
			// 2000, the order detail screen opens. If rentPayed is null or the amounts differ, the
			// online pay screen opens with the same orderId.
			if (rentPayed != null && +rentPayed.doubleValue() == BigDecimal.getInstance(orderRecord
					.getAmountMoney()).doubleValue()) {
				// 直接跳到订单详情界面
				Bundle bundle = new Bundle();
				bundle.putLong("orderId", orderId);
				OrderStartHelper.start(this,
						OrderStartHelper.OrderDetailActivity_ID, bundle);
			} else {
				// 跳转到去支付界面
				Bundle bundle = new Bundle();
				bundle.putLong("orderId", orderId);
				PayStartHelper.start(this,
						PayStartHelper.OnlinePayActivity_ID, bundle);
			}
		} catch (Exception e) {
			Log.w(TAG,
					String.format("doOnNetworkSuccess failed: %s",
							e.getMessage()));
		}

	}

	/**
	 * Stores the server's order data, then attaches the locally held region names to the saved
	 * house and the payee bank names to the order's payee bank; any failure is only logged, and
	 * orderId keeps its old value if the save threw.
	 */
	private void parseDataToDB(JSONObject data) {
		try {
			orderId = RentService.saveRentData(dbHelper, data);
			RentService.setProvinceCityAreaNameToRentHouseByHouseId(dbHelper,
					data.getJSONObject("rentHouse").getLong("houseId"),
					provinceName, cityName, areaName);
			RentService.setProvinceCityNameToPayeeBankByOrderId(dbHelper,
					orderId, payeeProvinceName, payeeCityName);

		} catch (Exception e) {
			Log.w(TAG,
					String.format("parseDataToDB failed: %s", e.getMessage()));
		}
	}

	/**
	 * Runs on a background thread, sending every field set by updateUi as three nested objects.
	 */
	@Click(R.id.buttonConfirmOrder)
	@Background
	void getRentData() {
		try {
			JSONObject rentData = new JSONObject();

			JSONObject orderRecord = new JSONObject();
			orderRecord.put("orderId", orderId);
			orderRecord.put("payeeType", payeeType);
			orderRecord.put("payeeName", payeeName);
			orderRecord.put("payeePhone", payeePhone);
			orderRecord.put("payeeBankId", bankId);
			orderRecord
					.put("payeeSubbranch", subbranchName == null ? ""
							: subbranchName);
			// These are the payee bank region codes; the names go only to the local database.
			orderRecord.put("payeeBankProvince", payeeProvinceCode);
			orderRecord.put("payeeBankCity", payeeCityCode);
			orderRecord.put("payeeCardNo", payeeBankNo);
			orderRecord.put("isInformPayee", isInformPayee);

			JSONObject rentRecord = new JSONObject();
			rentRecord.put("refferOrderId", refferOrderId);
			rentRecord.put("rentBeginDate", strRentBeginDate);
			rentRecord.put("rentEndDate", strRentEndDate);
			rentRecord.put("payMonthBegin", strPayMonthBegin);
			rentRecord.put("payMonthEnd", strPayMonthEnd);
			rentRecord.put("rentPayed", rentPayed);
			rentRecord.put("deposit", deposit);
			rentRecord.put("coalWaterFee", otherMoney);

			JSONObject rentHouse = new JSONObject();
			rentHouse.put("rentType", rentType);
			rentHouse.put("roomCount", roomCount);
			rentHouse.put("hallCount", hallCount);

			rentHouse.put("provinceCode", provinceCode);
			rentHouse.put("cityCode", cityCode);
			rentHouse.put("areaCode", areaCode);
			rentHouse.put("cellName", cellName);
			rentHouse.put("addr", address);

			rentHouse.put("supporting", support);

			rentHouse.put("hasContract", hasContract);


			// Image id lists are stored as strings in preferences and are turned into lists by
			// StringUtil.parseStringToList.
			String orderImgIdList = getDataFromSharePreferences(cookieName,
					"order_img");
			String houseImgIdList = getDataFromSharePreferences(cookieName,
					"uploaded_pictures");

			rentData.put("orderRecord", orderRecord);
			rentData.put("rentRecord", rentRecord);
			rentData.put("rentHouse", rentHouse);

			// Both image keys are always present. With a contract, only order images are sent and
			// the house list is empty; without one, the reverse.
			if(hasContract == 1) {
				if (StringUtil.parseStringToList(orderImgIdList) != null) {
					rentData.put("orderImgIdList", new JSONArray(StringUtil.parseStringToList(orderImgIdList)));
				} else {
					rentData.put("orderImgIdList", new JSONArray());
				}

				rentData.put("houseImgIdList", new JSONArray());
			}else{
				rentData.put("orderImgIdList", new JSONArray());
				if (houseImgIdList != null) {
					rentData.put("houseImgIdList", new JSONArray(StringUtil.parseStringToList(houseImgIdList)));
				} else {
					rentData.put("houseImgIdList", new JSONArray());
				}
			}

			// Hands off to the UI thread because doSaveRentData changes the button and starts the
			// request.
			doSaveRentData(rentData);

		} catch (Exception e) {
			Log.w(TAG,
					String.format("saveRentData failed: %s", e.getMessage()));
		}
	}

	@UiThread
	void doSaveRentData(JSONObject rentData) {
		// Blocks repeated submissions until a network failure callback or onStart re-enables the
		// button.
		buttonConfirmOrder.setClickable(false);
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(
				ConfirmOrderActivity.this,
				"payrent/saverentdata.htm", myHttpLisenter);
		httpRequest.addParam("rentData", rentData);
		httpRequest.setMaxTimes(1);
		httpRequest.start();
	}

}
