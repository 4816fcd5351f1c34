/*
 * Binds a mobile number to the current user through an SMS verification code. After a confirm
 * dialog, doGetVc saves the request time and asks the server to send a code, and a successful
 * reply starts a 60 second countdown that blocks re-sending. init restores that countdown from the
 * saved time, so a recreated screen keeps the lock. doBindMobile sends the number and the code; on
 * success, once the dialog is acknowledged, the vc_wap preferences are cleared, the number is
 * written to the local database and the screen closes.
 */
package com.caltetix.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetix.BLL.UserService;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.ConfirmDialog;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity(R.layout.activity_bindmobile)
public class BindMobileActivity extends BaseActivity {
	private static final String TAG = "BindMobile1Activity";
	/**
	 * Request tags matched against httpHelper.getTag() in doOnNetworkSuccess.
	 */
	private static int tagSendSmsVc = 1;
	private static int tagBindMobile = 2;
	private DBHelper dbHelper;
	@ViewById
	Button buttonBindMobile;
	@ViewById(R.id.relativeLayoutGetVc)
	View viewGetVc;
	@ViewById(R.id.editTextMobile)
	TextView editTextMobile;
	@ViewById(R.id.textViewGetVc)
	TextView tvGetVc;
	private String strMobile;
	private MyCountDownTimer timeCounter;
	/**
	 * Time in milliseconds of the last code request, read back from vc_wap in init.
	 */
	private long getVcTime = 0;
	@StringRes(R.string.bind_mobile)
	String bindMobile;
	@StringRes(R.string.re_send_sms)
	String reSendSms;
	@StringRes(R.string.success_bind_mobile)
	String successBindMobile;
	@StringRes(R.string.wrong_vc)
	String wongVc;
	@StringRes(R.string.sms_send)
	String smsSend;
	@ColorRes(R.color.blue)
	int colorBlue;
	@ColorRes(R.color.font_black)
	int colorFontBlack;
	private long userId;

	@AfterViews
	void init() {
		ExitApplication.getInstance().addActivity(this);
		this.setHeaderTitle(bindMobile);
		dbHelper = getHelper();
		userId = this.getCurrentUserId();
		Intent intent = getIntent();
		strMobile = intent.getStringExtra("mobile");
		// A number passed in by the caller is shown read-only and used as the target of the bind.
		if (!StringUtil.isNullOrWhiteSpace(strMobile)) {
			editTextMobile.setText(strMobile);
			editTextMobile.setEnabled(false);
		}
		getVcTime = this.getLongDataFromSharePreferences("vc_wap",
				"getVerifyCodeTime");
		// Resumes a lock that is still running: a code requested 15 seconds ago gives a countdown
		// of 60000 - 15000 = 45000 ms.
		if (System.currentTimeMillis() - getVcTime < 1 * 60 * 1000) {
			timeCounter = new MyCountDownTimer(1 * 60 * 1000
					- (System.currentTimeMillis() - getVcTime), 1000);
			timeCounter.start();
		}
		ViewGroup.LayoutParams param = buttonBindMobile.getLayoutParams();
		// The bind button is sized to the screen width minus 20 pixels.
		param.width = this.getScreenWidth() - 20;
		buttonBindMobile.setLayoutParams(param);
	}

	/**
	 * Countdown that disables the get-code area on creation, shows the remaining whole seconds on
	 * each tick and re-enables the area in blue when it finishes.
	 */
	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			viewGetVc.setClickable(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 44999 ms remaining shows as 44.
			tvGetVc.setText(String.format("%s(%s)", reSendSms,
					millisUntilFinished / 1000));
			tvGetVc.setTextColor(colorFontBlack);
		}

		@Override
		public void onFinish() {
			viewGetVc.setClickable(true);
			tvGetVc.setText(reSendSms);
			tvGetVc.setTextColor(colorBlue);
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further ticks from touching views after the activity is destroyed.
		if (timeCounter != null) {
			timeCounter.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		// Null data comes from a body the base listener could not parse, and is reported as a bad
		// server response.
		if (data != null) {
			if (httpHelper.getTag() == tagSendSmsVc) {
				timeCounter = new MyCountDownTimer(1 * 60 * 1000, 1000);
				timeCounter.start();
				// Saves the PYCKET_ID value found in the response headers as a "PYCKET_ID=" pair
				// under vc_wap; clearing vc_wap after a successful bind removes it.
				this.saveDataToSharePreferences("vc_wap",
						"verifyCodeCookie",
						"PYCKET_ID=" + this.readCookie(cookies, "PYCKET_ID"));
				new TipsDialog(this, R.layout.dialog_tips, smsSend)
						.setOnOkClick(null);
			} else if (httpHelper.getTag() == tagBindMobile) {
				TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips,
						successBindMobile);
				dialog.show();
				dialog.setOnOkClick(new View.OnClickListener() {
					public void onClick(View v) {
						// Deleting the whole vc_wap file drops both the saved request time and the
						// saved cookie pair.
						deleteDataFromSharePreferences("vc_wap");
						UserService.updateUserMobile(dbHelper, userId,
								strMobile);
						finish();
					}
				});
			}
		} else {
			showMiddleToast(getString(R.string.WRONG_RESPONSE_FROM_SERVER));
		}
	}

	@Click(R.id.buttonBindMobile)
	protected void doBindMobile() {
		EditText edVerifyCode = (EditText) this
				.findViewById(R.id.editTextVerifyCode);
		String strVerifyCode = edVerifyCode.getText().toString();
		// The code must be 4 to 6 letters or digits, so "12ab" passes and "123" is refused.
		if (StringUtil.isNullOrWhiteSpace(strVerifyCode)
				|| !ValidatorUtil.matches("^[0-9a-zA-Z]{4,6}$", strVerifyCode)) {
			Toast.makeText(this.getApplicationContext(), wongVc,
					Toast.LENGTH_SHORT).show();
			return;
		}
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,
				"account/dobindmobile.htm",
				myHttpLisenter);
		httpRequest.setTag(tagBindMobile);
		// Sends the number stored by init or the last doRegetVc call; the text field is not read
		// again here.
		httpRequest.addParam("mobile", strMobile);
		httpRequest.addParam("verifyCode", strVerifyCode);
		httpRequest.start();
	}

	@Click(R.id.relativeLayoutGetVc)
	protected void doRegetVc() {
		strMobile = editTextMobile.getText().toString();
		// Accepts 11 digits beginning 13, 14, 15, 17 or 18.
		if (StringUtil.isNullOrEmpty(strMobile)
				|| !ValidatorUtil
						.matches("^((13)|(14)|(15)|(17)|(18))\\d{9}$",
								strMobile)) {
			Toast.makeText(this.getApplicationContext(), "请输入一个正确的手机号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		final ConfirmDialog send_sms_dlg = ConfirmDialog.create2btnDialog(
				this, R.layout.dialog_confirm, strMobile);
		send_sms_dlg.showSmsSendTo();
		send_sms_dlg.setOnCancelClick(null);
		send_sms_dlg.setOnOkClick(new View.OnClickListener() {
			public void onClick(View v) {
				doGetVc();
			}
		});
	}

	private void doGetVc() {
		// The time is saved before the request is sent, so init resumes the lock from this moment
		// even if the request fails.
		this.saveDataToSharePreferences("vc_wap", "getVerifyCodeTime",
				System.currentTimeMillis());
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "sendsmsvc.htm", myHttpLisenter);
		httpRequest.setTag(tagSendSmsVc);
		httpRequest.addParam("mobile", strMobile);
		httpRequest.addParam("uniqueMobile", "True");
		httpRequest.start();
	}
}
