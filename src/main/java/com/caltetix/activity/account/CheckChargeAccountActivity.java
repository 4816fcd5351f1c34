/*
 * Shows a payee bank account in one of two modes, chosen by the "isCheck" extra. In one mode it
 * shows the payee saved on an order, read-only, looked up by "orderId". In the other it shows a
 * saved user payee, looked up by "id", with a menu to edit or delete it. Records are read from the
 * local database in @Background methods and shown by the matching @UiThread update methods.
 * Deleting posts the id to the server; on success the local row is removed and the dialog's OK
 * closes the screen. Editing opens the editor with the same id and closes this screen.
 */
package com.caltetix.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.BLL.SystemService;
import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.marsbase.enums.PayeeTypeEnum;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.dbmodels.Bank;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.user.User;
import com.caltetix.dbmodels.user.UserPayee;
import com.caltetix.listener.OptionMenuOnClickListener;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.ConfirmDialog;
import com.caltetix.view.OptionMenuView;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class CheckChargeAccountActivity extends BaseActivity {
	private static final String TAG = "CheckChargeAccountActivity";

	@ViewById TextView textViewHeaderTitle;
	@ViewById TextView textViewPayeeName;
	@ViewById TextView textViewUserType;
	@ViewById TextView txtPayeeBankName;
	@ViewById TextView textViewCardNo;
	@ViewById TextView txtPayeeBankAddr;
	@ViewById TextView txtPayeeSubbranch;
	@ViewById RelativeLayout relativeLayoutSubbranch;
	@ViewById RelativeLayout relativeLayoutMoreMenu;
	@ViewById	ImageView imgPayeeBankCode;
	
	private long mUserId;
	private DBHelper dbHelper;
	/**
	 * The id of the payee record used by edit and delete. It is set only in payee mode and stays 0
	 * in order mode.
	 */
	private long autoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_charge_account);
		ExitApplication.getInstance().addActivity(this);
		dbHelper = getHelper();
		mUserId = getCurrentUserId();
		
		Intent intent = getIntent();
		boolean isCheck = intent.getBooleanExtra("isCheck", false);

		// Order mode changes the title and keeps the more menu hidden, so edit and delete are only
		// reachable for a saved payee.
		if(isCheck) {
			textViewHeaderTitle.setText("查看房东账号");
			// A missing orderId defaults to 0, which getOrderRecrodFromDb treats as an error.
			getOrderRecrodFromDb(intent.getLongExtra("orderId", 0));
		} else {
			autoId = intent.getLongExtra("id", 0);
			relativeLayoutMoreMenu.setVisibility(View.VISIBLE);
			getUserPayeeFromDb(autoId);
		}
	}
	
	@Click
	void goBack() {
		this.finish();
	}
	
	@Click(R.id.relativeLayoutMoreMenu)
	void showMoreMenu() {
		new OptionMenuView(this, "编辑账号", "删除账号", new OptionMenuOnClickListener() {
			@Override
			public void onView1Click() {
				Intent intent = new Intent(CheckChargeAccountActivity.this, EditChargeAccountActivity_.class);
				intent.putExtra("id", autoId);
				startActivity(intent);
				// Finishing here means pressing back in the editor does not return to this screen.
				finish();
			}

			@Override
			public void onView2Click() {
				ConfirmDialog send_sms_dlg = ConfirmDialog.create2btnDialog(CheckChargeAccountActivity.this, R.layout.dialog_confirm, "确定要删除该账号吗?");
				send_sms_dlg.setOnCancelClick(null);
				send_sms_dlg.setOnOkClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doDeleteUserPayee();
					}
				});
			}
		});
	}
	
	private void doDeleteUserPayee() {
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "account/deluserpayee.htm", myHttpLisenter);
		// Only this delete request is ever sent from this screen.
		httpRequest.addParam("id", autoId);
		httpRequest.start();
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies) {
		// The local row is removed before the dialog appears, not when OK is pressed.
		deleteUserPayeeFromDb();
		TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips, "删除账号成功");
		dialog.setOnOkClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void deleteUserPayeeFromDb() {
		UserService.deleteChargeAccount(dbHelper, autoId);
	}

	@Background
	void getOrderRecrodFromDb(long orderId) {
		// A non-positive id shows an error toast and closes the screen without reading the
		// database.
		if (orderId <= 0) {
			showMiddleToast("加载数据出错");
			finish();
		} else {
			OrderRecord orderRecord = RentService.getOrderRecordByOrderId(dbHelper, orderId);

			// In order mode the bank is found by the id stored on the order, and its bank code
			// selects the logo drawable.
			Bank bank = SystemService.getBankById(dbHelper, orderRecord.getPayeeBankId());
			int iBankCodeDrawable = SystemService.getBankCode4Drawable(dbHelper, bank.getBankCode());
			updateUiByOrderRecord(orderRecord, iBankCodeDrawable, bank);
		}
	}
	
	@Background
	void getUserPayeeFromDb(long id) {
		User user = UserService.getUserFromDbByUserId(dbHelper, mUserId);
		UserPayee userPayee = UserService.getUserPayeeFromDb(dbHelper, id);
		// In payee mode the logo comes from the bank code stored on the payee itself.
		int iBankCodeDrawable = SystemService.getBankCode4Drawable(dbHelper, userPayee.getPayeeBankCode());
		updateUiByUserPayee(userPayee, user, iBankCodeDrawable);
	}
	
	@UiThread
	void updateUiByOrderRecord(OrderRecord orderRecord, int iBankCodeDrawable, Bank bank) {
		int payeeType = orderRecord.getPayeeType();
		// PayeeTypeEnum maps the stored integer to the label that is shown.
		textViewUserType.setText(PayeeTypeEnum.fromValue(payeeType).getDesc());
		textViewPayeeName.setText(orderRecord.getPayeeName());
		txtPayeeBankName.setText(bank.getBankName());
		imgPayeeBankCode.setImageResource(iBankCodeDrawable);
		textViewCardNo.setText(StringUtil.getTrimBankNoString(orderRecord.getPayeeCardNo()));
		
		String strBankProvinceName = orderRecord.getPayeeBankProvinceName();
		String strCityName = orderRecord.getPayeeBankCityName();
		// If either name is blank, both names are looked up in GeoData from the stored codes. If
		// the lookup throws, the error is logged and the names keep their earlier values.
		if (StringUtil.isNullOrWhiteSpace(strBankProvinceName) || StringUtil.isNullOrWhiteSpace(strCityName)) {
			GeoData geoData = GeoData.getInstance(this);
			try {
				strBankProvinceName = geoData.getProvinceNameByCode(String.valueOf(orderRecord.getPayeeBankProvinceCode()));
				strCityName = geoData.getCityNameByCode(String.valueOf(orderRecord.getPayeeBankProvinceCode()), String.valueOf(orderRecord.getPayeeBankCityCode()));
			} catch (Exception e) {
				Log.w(TAG, String.format("updateUiByOrderRecord failed: %s", e.getMessage()));
			}
		}
		// Shows "province city" joined by a space. Through String.valueOf and append, a null part
		// appears as the text "null".
		txtPayeeBankAddr.setText(new StringBuilder(String.valueOf(strBankProvinceName)).append(" ").append(strCityName).toString());

		// The subbranch row is shown only when the bank has subbranches; otherwise it keeps the
		// visibility set in the layout.
		if (bank.isHasSubbranch()) {
			relativeLayoutSubbranch.setVisibility(View.VISIBLE);
			txtPayeeSubbranch.setText(orderRecord.getPayeeSubbranch());
		}
	}
	
	@UiThread
	void updateUiByUserPayee(UserPayee userPayee, User user, int bankCodeDrawable) {
		int payeeType = userPayee.getPayeeType();
		textViewUserType.setText(PayeeTypeEnum.fromValue(payeeType).getDesc());
		textViewPayeeName.setText(userPayee.getPayeeName());
		txtPayeeBankName.setText(userPayee.getPayeeBankName());
		imgPayeeBankCode.setImageResource(bankCodeDrawable);
		textViewCardNo.setText(StringUtil.getTrimBankNoString(userPayee.getPayeeCardNo()));
		// Uses the same "province city" format as order mode, but with the names stored on the
		// payee and no GeoData fallback.
		txtPayeeBankAddr.setText((new StringBuilder(String.valueOf(userPayee.getPayeeBankProvinceName())).append(" ").append(userPayee.getPayeeBankCityName()).toString()));
		
		// Unlike order mode, this decides on the subbranch row by whether the payee's branch text
		// is non-blank, not by a bank flag.
		if(!StringUtil.isNullOrWhiteSpace(userPayee.getPayeeBankBranch())) {
			relativeLayoutSubbranch.setVisibility(View.VISIBLE);
			txtPayeeSubbranch.setText(userPayee.getPayeeBankBranch());
		}
	}
}
