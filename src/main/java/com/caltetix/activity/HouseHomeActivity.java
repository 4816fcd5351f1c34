/*
 * Shows the home screen for one rental house and lets the user open its contract, payee, re-rent,
 * re-pay and order screens or delete the house. onCreate reads the house id and the re-pay and
 * re-rent flags from the intent, then loadHomeDataFromDB reads the house and its rent records on a
 * background thread and hands them to updateHomeListUI on the UI thread. updateHomeListUI sets
 * orderId and hasContract, which the click handlers read, so those handlers depend on the load
 * having finished. Deletion goes from the menu to a confirm dialog, then a removal request, and on
 * network success the local row is deleted.
 */
package com.caltetix.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.account.AccountStartHelper;
import com.caltetix.activity.order.OrderStartHelper;
import com.caltetix.activity.rent.RentStartHelper;
import com.caltetix.adapter.HouseHomeListAdapter;
import com.caltetix.core.enums.RentTypeEnum;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.RentHouse;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.listener.HouseHomeListViewClickListener;
import com.caltetix.listener.OptionMenuOnClickListener;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.ConfirmDialog;
import com.caltetix.view.DragListView;
import com.caltetix.view.OptionMenuView;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class HouseHomeActivity extends BaseActivity {

	private static final String TAG = "HouseHomeActivity";

	@ViewById
	TextView textViewCellName, textViewAddress, textViewDay1, textViewDay2,
			textViewToPayEnd, textViewToRentEnd;

	@ViewById
	RelativeLayout relativeLayoutPayEnd, relativeLayoutRentEnd;

	@ViewById
	DragListView listviewHouseHome;

	private DBHelper dbHelper;
	/**
	 * houseId defaults to 0 when the intent has no extra; orderId is taken from the newest rent
	 * record once the data loads.
	 */
	private long houseId, loggedUserId, orderId;
	private boolean isAllowRePay, isAllowReRent;
	/**
	 * Filled from the loaded house; 0 sends toCheckHouse to the house detail screen, any other
	 * value to the contract upload screen.
	 */
	private int hasContract;

	/**
	 * Day threshold below which a countdown box gets the red-line background, e.g. 29 days left is
	 * highlighted, 30 is not.
	 */
	private static int DEAD_LINE_DAYS = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_home);
		ExitApplication.getInstance().addActivity(this);
		dbHelper = getHelper();
		loggedUserId = getCurrentUserId();
		Intent intent = getIntent();
		houseId = intent.getLongExtra("houseId", 0);
		isAllowRePay = intent.getBooleanExtra("isAllowRePay", false);
		isAllowReRent = intent.getBooleanExtra("isAllowReRent", false);
		loadHomeDataFromDB();
	}

	@Click(R.id.imageViewMore)
	void showMoreMenu() {
		// The first option is hidden via hideOneOption, so only the delete entry and its handler
		// matter.
		OptionMenuView optionMenuView = new OptionMenuView(this, "", "删除房源",
				new OptionMenuOnClickListener() {

					@Override
					public void onView1Click() {
					}

					@Override
					public void onView2Click() {
						ConfirmDialog send_sms_dlg = ConfirmDialog
								.create2btnDialog(HouseHomeActivity.this,
										R.layout.dialog_confirm, "确定要删除房源吗?");
						send_sms_dlg.setOnCancelClick(null);
						send_sms_dlg
								.setOnOkClick(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										doDeleteHouse();
									}
								});
					}
				});
		optionMenuView.hideOneOption();
	}

	private void doDeleteHouse() {
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,
				"payrent/removerenthouse.htm", myHttpLisenter);
		httpRequest.addParam("houseId", houseId);
		httpRequest.start();
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper helper,
			JSONObject json_data, Header[] arg2) {
		// Only the local copy is removed here, after the server has accepted the removal; the
		// screen closes once the tip dialog is confirmed.
		RentService.deleteRentHouse(dbHelper, houseId);
		TipsDialog tipsDialog = new TipsDialog(this, R.layout.dialog_tips,
				"删除房源信息成功");
		tipsDialog.setOnOkClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Click(R.id.linearLayoutToCheckHouse)
	void toCheckHouse() {
		// Without a contract the house detail screen also needs houseId; the contract path passes
		// only the order id.
		if (hasContract == 0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isCheck", true);
			bundle.putLong("orderId", orderId);
			bundle.putLong("houseId", houseId);
			RentStartHelper.start(this,
					RentStartHelper.RentHouseDetailActivity_ID, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isCheck", true);
			bundle.putLong("orderId", orderId);
			RentStartHelper.start(this,
					RentStartHelper.UploadContractActivity_ID, bundle);
		}
	}

	@Click(R.id.linearLayoutToCheckPayee)
	void toCheckPayee() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCheck", true);
		bundle.putLong("orderId", orderId);
		AccountStartHelper.start(this,
				AccountStartHelper.CheckChargeAccountActivity_ID, bundle);
	}

	@Click(R.id.imageViewBack)
	void goBack() {
		finish();
	}

	@Background
	void loadHomeDataFromDB() {
		Map<String, Object> dataMap = RentService
				.getHouseHomeDataFromDbByHouseId(dbHelper, houseId,
						loggedUserId);
		// With no data the activity closes and returns before updateHomeListUI runs, so no view is
		// touched.
		if (dataMap == null) {
			finish();
			return;
		}
		updateHomeListUI(dataMap);
	}

	@UiThread
	void updateHomeListUI(Map<String, Object> dataMap) {
		List<Object> rentRecordList = (List<Object>) dataMap
				.get("rentRecordList");
		// The record at index 0 is taken as the newest, so the list must hold at least one record.
		RentRecord lastRentRecord = (RentRecord) rentRecordList.get(0);
		orderId = lastRentRecord.getOrderId();
		// distanceDay from today to the end date, e.g. a pay end 10 days ahead gives 10, one 3
		// days past gives -3.
		int toPayEndDays = DateUtil.distanceDay(DateUtil.getToday(),
				lastRentRecord.getPayMonthEnd());
		int toRentEndDays = DateUtil.distanceDay(DateUtil.getToday(),
				lastRentRecord.getRentEndDate());
		textViewToPayEnd.setText(String.valueOf(toPayEndDays));
		textViewToRentEnd.setText(String.valueOf(toRentEndDays));
		Drawable drawble = getResources().getDrawable(R.drawable.red_line);
		// A negative count keeps the red background and replaces the number with a fixed label,
		// hiding the day unit text.
		if (toPayEndDays < DEAD_LINE_DAYS) {
			relativeLayoutPayEnd.setBackgroundDrawable(drawble);
			if (toPayEndDays < 0) {
				textViewDay1.setVisibility(View.GONE);
				textViewToPayEnd.setText("已逾期");
			}
		}
		if (toRentEndDays < DEAD_LINE_DAYS) {
			relativeLayoutRentEnd.setBackgroundDrawable(drawble);
			if (toRentEndDays < 0) {
				textViewDay2.setVisibility(View.GONE);
				textViewToRentEnd.setText("已逾期");
			}
		}
		// Inserts an Integer, not a RentRecord, at the head of the list: the days left, as the
		// countdown above.
		if (isAllowRePay) {
			rentRecordList.add(0, DateUtil.distanceDay(
					DateUtil.getToday(), lastRentRecord.getPayMonthEnd()));
		}
		// Re-rent is inserted after re-pay, so with both flags set the re-rent entry ends up at
		// index 0 and re-pay at index 1.
		if (isAllowReRent) {
			rentRecordList.add(0, DateUtil.distanceDay(
					DateUtil.getToday(), lastRentRecord.getRentEndDate()));
		}

		ArrayAdapter arr_adapter = new HouseHomeListAdapter(this,
				R.layout.item_house_home_list_view, dbHelper, rentRecordList,
				isAllowRePay, isAllowReRent, loggedUserId,
				new HouseHomeListViewClickListener() {
					@Override
					public void onClick(int position, long orderId) {
						// Position 0 checks isAllowReRent first, which matches the insert order
						// above: when re-rent is allowed its entry is at 0.
						if (position == 0) {
							if (isAllowReRent) {
								Bundle bundle = new Bundle();
								// These branches use the activity's orderId, the newest record's
								// order, not the orderId the adapter passes in.
								bundle.putLong("refferOrderId",
										HouseHomeActivity.this.orderId);
								bundle.putBoolean("isAllowReRent", true);
								RentStartHelper
										.start(HouseHomeActivity.this,
												RentStartHelper.ReRentOrRePayActivity_ID,
												bundle);
								return;
							} else if (isAllowRePay) {
								Bundle bundle = new Bundle();
								bundle.putLong("refferOrderId",
										HouseHomeActivity.this.orderId);
								bundle.putBoolean("isAllowRePay", true);
								RentStartHelper.start(HouseHomeActivity.this,
										RentStartHelper.PayDetailActivity_ID,
										bundle);
								return;
							}
						}
						// Any other row, or position 0 with neither flag set, opens the detail of
						// the order the adapter reports for that row.
						Bundle bundle = new Bundle();
						bundle.putLong("orderId", orderId);
						OrderStartHelper.start(HouseHomeActivity.this,
								OrderStartHelper.OrderDetailActivity_ID, bundle);
					}
				});

		listviewHouseHome.setAdapter(arr_adapter);
		listviewHouseHome.setVisibility(View.VISIBLE);

		RentHouse rentHouse = (RentHouse) dataMap.get("rentHouse");
		hasContract = rentHouse.getHasContract();
		// A contract house with no cell name shows a fixed title; for the HOUSE rent type the
		// address is also set, for other types only the cell name.
		if (hasContract == 1 && StringUtil.isNullOrEmpty(rentHouse.getCellName()))
			textViewCellName.setText("租房合同");
		else {
			if (rentHouse.getRentType() == RentTypeEnum.HOUSE.getValue()) {
				textViewAddress.setText(rentHouse.getAddr());
				textViewCellName.setText(rentHouse.getCellName());
			} else {
				textViewCellName.setText(rentHouse.getCellName());
			}
		}

	}

}
