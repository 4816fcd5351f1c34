/*
 * Collects the payment terms for a rental order: the rent, deposit and other fees, and a pay
 * period made of a month count and a start date. On open it picks one of four modes from the
 * intent extras: re-pay of a referenced order, editing an existing order, re-renting a referenced
 * order, or a new order. The first three pre-fill from the database and the last from
 * SharedPreferences. `cookieName` selects the preference namespace for the chosen mode. The Next
 * button validates the rent, writes every field to that namespace and starts `AddPayeeActivity_`
 * with the mode identifiers.
 */
package com.caltetix.activity.rent;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.core.enums.RentTypeEnum;
import com.caltetix.marsbase.utils.CalendarDateUtil;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.view.PayDateConfirmListener;
import com.caltetix.view.PayDateDialog;
import com.caltetix.wap.android.R;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class PayDetailActivity extends BaseActivity {

	@ViewById
	EditText editTextRentExpense, editTextDeposit, editTextOther;

	@ViewById
	TextView textViewPayCount, textViewPayBeginDate;

	@ViewById
	RelativeLayout relativeLayoutSelectDate;

	@StringRes(R.string.pay_detail)
	String payDetail;

	private static final String TAG = "PayDetailActivity";

	private int rentMonths, rentType;
	private long orderId, refferOrderId;
	private Calendar rentBegin, payBegin;

	/**
	 * `payMonths` starts at the same 3 as `DEFAULT_PAY_MONTHS`. `payModel` stays 1 here, because
	 * the dialog's returned model is never stored.
	 */
	private int payMonths = 3, payModel = 1;

	private static int DEFAULT_RENT_MONTHS = 12;

	private static int DEFAULT_PAY_MONTHS = 3;

	/**
	 * The default namespace for a new house order; `onCreate` replaces it for shops and for the
	 * edit, re-rent and re-pay modes, and every preference read and write uses it.
	 */
	private String cookieName = "rent_house";

	private long userId;

	private DBHelper dbHelper;
	
	private boolean isAllowRePay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_detail);

		ExitApplication.getInstance().addActivity(this);

		this.setHeaderTitle(payDetail);

		userId = this.getCurrentUserId();

		dbHelper = this.getHelper();

		Intent intent = getIntent();

		refferOrderId = intent.getLongExtra("refferOrderId", 0);
		
		isAllowRePay = intent.getBooleanExtra("isAllowRePay", false);
		// Re-pay mode ignores the rent extras and takes the rent span and type from the referenced
		// order inside `getDataFromDB`.
		if(isAllowRePay)
		{
			getDataFromDB();
			cookieName = getRePayOrderCookieName(refferOrderId);
		}
		else
		{
			rentMonths = intent.getIntExtra("rentMonths", DEFAULT_RENT_MONTHS);

			rentBegin = CalendarDateUtil.fromString(intent
					.getStringExtra("rentBegin"));

			rentType = intent.getIntExtra("rentType",
					RentTypeEnum.HOUSE.getValue());

			// A new shop or office order gets its own namespace, so its draft does not mix with a
			// draft house order; the edit and re-rent branches below override it again.
			if (rentType == RentTypeEnum.SHOPS_OFFICE.getValue()) {
				cookieName = "rentShop";
			}

			orderId = intent.getLongExtra("orderId", 0);

			// A positive `orderId` means editing and a positive `refferOrderId` means re-renting;
			// with neither, the screen restores a draft from preferences.
			if (orderId > 0) {
				cookieName = getEditOrderCookieName(orderId);
				// 从数据库取数据
				getDataFromDB();
			} else if (refferOrderId > 0) {
				// 重新出租模式
				cookieName = getReRentOrderCookieName(refferOrderId);
				// 从数据库取数据
				getDataFromDB();
			} else {
				// 从临时存储取数据
				getDataByUserCookie();
			}
		}

	}

	/**
	 * Loads the record by `orderId`; when no record is found, the re-pay and re-rent branches
	 * reload it by `refferOrderId`, so the amount fields below always come from whichever record
	 * was found last.
	 */
	private void getDataFromDB() {
		RentRecord rentRecord = RentService.getRentRecordByOrderId(dbHelper,
				orderId);
		
		boolean isAllowEditMoney=RentService.isAllowEditMoney(dbHelper, rentRecord);
		// When editing money is not allowed, the date picker and all three amount fields are
		// locked, whatever branch follows.
		if(!isAllowEditMoney)
		{
			relativeLayoutSelectDate.setClickable(false);
			editTextRentExpense.setEnabled(false);
			editTextDeposit.setEnabled(false);
			editTextOther.setEnabled(false);
		}
		
		if (rentRecord != null) {
			Date BeginDate = rentRecord.getPayMonthBegin();

			// For an existing order, the month count and start date come back from the stored pay
			// period.
			payMonths = DateUtil
					.distanceMonth(BeginDate, rentRecord.getPayMonthEnd());

			payBegin = CalendarDateUtil.fromString(DateUtil
					.formatDate(BeginDate));

			setPayData(payMonths, payBegin);
		
		}else if(isAllowRePay)
		{
			rentRecord = RentService.getRentRecordByOrderId(dbHelper,
					refferOrderId);
			
			rentType=rentRecord.getOrderType();

			Date rentBeginDate = rentRecord.getRentBeginDate();

			rentMonths = DateUtil.distanceMonth(rentBeginDate,rentRecord.getRentEndDate());

			rentBegin = CalendarDateUtil.fromString(DateUtil
					.formatDate(rentBeginDate));

			// A re-pay period continues from where the previous one ended, with the default length
			// of 3 months.
			payMonths = DEFAULT_PAY_MONTHS;
			
			payBegin=CalendarDateUtil.fromString(DateUtil.formatDate(rentRecord.getPayMonthEnd()));
			
			setPayData(payMonths, payBegin);
		}
		else {
			rentRecord = RentService.getRentRecordByOrderId(dbHelper,
					refferOrderId);

			payMonths = DEFAULT_PAY_MONTHS;
			// A re-rent gets a fresh default period starting on the new rent begin date from the
			// intent, while its amounts are copied from the referenced order.
			payBegin = rentBegin;

			setPayData(payMonths, payBegin);
		}

		double rentPayed = rentRecord.getRentPayed();
		// Only positive amounts are written into the fields, so a stored 0 leaves the field empty
		// rather than showing "0.0".
		if (rentPayed > 0) {
			editTextRentExpense.setText(String.valueOf(rentPayed));
		}
		double deposit = rentRecord.getDeposit();
		if (deposit > 0) {
			editTextDeposit.setText(String.valueOf(deposit));
		}

		double other = rentRecord.getCoalWaterFee();
		if (other > 0) {
			editTextOther.setText(String.valueOf(other));
		}
	}

	/**
	 * Restores a draft saved by `toAddPayee` in the same namespace. Missing or blank values keep
	 * the defaults: the start date falls back to `rentBegin`, and a non-positive stored count
	 * keeps 3 months.
	 */
	private void getDataByUserCookie() {
		payBegin = rentBegin;

		String strPayBegin = getDataFromSharePreferences(cookieName,
				"pay_begin_date");

		if (!StringUtil.isNullOrWhiteSpace(strPayBegin)) {
			payBegin = CalendarDateUtil.fromString(strPayBegin);
		}

		int payCount = getIntDataFromSharePreferences(cookieName, "pay_count");

		if (payCount > 0) {
			payMonths = payCount;
		}

		setPayData(payMonths, payBegin);

		String strRentExpense = getDataFromSharePreferences(cookieName,
				"rent_payed");

		if (!StringUtil.isNullOrWhiteSpace(strRentExpense)) {
			editTextRentExpense.setText(strRentExpense);
		}

		String strDeposit = getDataFromSharePreferences(cookieName, "deposit");

		if (!StringUtil.isNullOrWhiteSpace(strDeposit)) {
			editTextDeposit.setText(strDeposit);
		}

		String strOtherMoney = getDataFromSharePreferences(cookieName,
				"other_money");

		if (!StringUtil.isNullOrWhiteSpace(strOtherMoney)) {
			editTextOther.setText(strOtherMoney);
		}

	}

	/**
	 * AndroidAnnotations posts this to the UI thread, so the picker callback and the loaders can
	 * call it from anywhere.
	 */
	@UiThread
	void setPayData(int payCount, Calendar payBegin) {
		textViewPayCount.setText(String.valueOf(payCount) + "个月");
		textViewPayBeginDate.setText("从 "
				+ CalendarDateUtil.formatDate(payBegin) + "开始");
	}

	/**
	 * Opens the pay-period dialog, seeded with the rent span and the current choice; confirming
	 * replaces `payMonths` and `payBegin` and refreshes the labels.
	 */
	@Click(R.id.relativeLayoutSelectDate)
	void selectPayData() {
		PayDateDialog dialog = new PayDateDialog(this);

		dialog.addConfirmListener(new PayDateConfirmListener() {

			@Override
			public void onConfirm(int _payMonths, Calendar _payBegin,
					int _payModel) {

				payMonths = _payMonths;

				payBegin = _payBegin;

				setPayData(_payMonths, _payBegin);
			}
		});

		CalendarDateUtil.formatDate(rentBegin);
		// Only in re-pay mode is the current start date passed as the last argument; other modes
		// pass null.
		if (refferOrderId > 0&&isAllowRePay)
		{
			dialog.show(rentMonths, rentBegin, payModel, payMonths, payBegin,
					payBegin);
		}
		else
		{
			dialog.show(rentMonths, rentBegin, payModel, payMonths, payBegin, null);
		}

	}

	/**
	 * Rejects an empty rent or one below 300; for example, 299.5 is refused and 300 passes. Text
	 * that Double.valueOf cannot parse throws a NumberFormatException.
	 */
	@Click(R.id.btnNext)
	void toAddPayee() {
		String rentPayed = editTextRentExpense.getText().toString();

		if (StringUtil.isNullOrWhiteSpace(rentPayed)) {
			showMiddleToast("请输入房租金额");
			return;
		}
		if (Double.valueOf(rentPayed) < 300) {
			showMiddleToast("请输入正确的房租金额,房租金额应大于等于300");
			return;
		}

		String deposit = editTextDeposit.getText().toString();

		String otherMoney = editTextOther.getText().toString();

		// 将输入框数据存入临时存储
		saveDataToSharePreferences(cookieName, "rent_payed", rentPayed);
		// Deposit and other fees are saved as typed, even when empty, so a later visit restores
		// exactly what was left in the fields.
		saveDataToSharePreferences(cookieName, "deposit", deposit);
		saveDataToSharePreferences(cookieName, "other_money", otherMoney);
		saveDataToSharePreferences(cookieName, "pay_count", payMonths);
		saveDataToSharePreferences(cookieName, "pay_begin_date",
				CalendarDateUtil.formatDate(payBegin));

		// The amounts travel only through preferences; the intent carries just the type and the
		// identifiers that select the mode.
		Intent intent = new Intent(this, AddPayeeActivity_.class);

		intent.putExtra("rentType", rentType);

		intent.putExtra("orderId", orderId);

		intent.putExtra("refferOrderId", refferOrderId);
		
		intent.putExtra("isAllowRePay", isAllowRePay);

		startActivity(intent);
	}
}
