/*
 * Binds a mobile number to the current user through an SMS code. Tapping the get-code area checks
 * the number and asks for confirmation. It then stores the request time in the "vc_wap"
 * preferences and sends the SMS request. The bind button checks the typed code and posts it with
 * the number. Both replies arrive in doOnNetworkSuccess and are told apart by their tag. A
 * 60-second countdown locks the get-code area; it starts once the SMS request succeeds and resumes
 * from the stored time when the screen is reopened.
 */
package com.caltetix.activity.account;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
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
	 * Set on each request and compared in doOnNetworkSuccess to tell an SMS reply from a bind
	 * reply.
	 */
	private static int tagSendSmsVc = 1;
	private static int tagBindMobile = 2;

	@StringRes(R.string.bind_mobile)
	String bindMobile;

	@ColorRes(R.color.font_black)
	int colorFontBlack;

	@ColorRes(R.color.blue)
	int colorBlue;

	@StringRes(R.string.wrong_vc)
	String wongVc;

	@StringRes(R.string.sms_send)
	String smsSend;

	@StringRes(R.string.success_bind_mobile)
	String successBindMobile;

	@StringRes(R.string.re_send_sms)
	String reSendSms;

	@ViewById	Button buttonBindMobile;
	@ViewById(R.id.textViewGetVc) TextView tvGetVc;
	@ViewById(R.id.relativeLayoutGetVc) View viewGetVc;
	@ViewById(R.id.editTextMobile) TextView editTextMobile;
	/**
	 * Created either by init, to resume a running countdown, or after an SMS request succeeds;
	 * cancelled in onDestroy.
	 */
	private MyCountDownTimer timeCounter;
	private long getVcTime = 0;

	private long userId;
	private String strMobile;

	private DBHelper dbHelper;

	@AfterViews
	void init() {
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(bindMobile);

		dbHelper = getHelper();
		userId = getCurrentUserId();

		// A number passed in the intent is shown read-only. Otherwise strMobile is filled from the
		// field when the get-code area is tapped.
		strMobile = getIntent().getStringExtra("mobile");
		if (!StringUtil.isNullOrWhiteSpace(strMobile)) {
			editTextMobile.setText(strMobile);
			editTextMobile.setEnabled(false);
		}

		// 从上次获取验证码时间开始计时
		this.getVcTime = getLongDataFromSharePreferences("vc_wap", "getVerifyCodeTime");
		// Resumes a countdown still in progress. For example, a code requested 15,000 ms ago gives
		// a 45,000 ms timer, so the label continues from about 45 instead of restarting at 60.
		if (System.currentTimeMillis() - getVcTime < 60000) {
			timeCounter = new MyCountDownTimer(60000 - (System.currentTimeMillis() - getVcTime), 1000);
			timeCounter.start();
		}

		// 绑定按钮的宽度
		ViewGroup.LayoutParams param = buttonBindMobile.getLayoutParams();
		// Makes the button 20 pixels narrower than the screen width.
		param.width = getScreenWidth() - 20;
		buttonBindMobile.setLayoutParams(param);
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies) {
		if (data == null) {
			showMiddleToast(getString(R.string.WRONG_RESPONSE_FROM_SERVER));
			return;
		}
		if (httpHelper.getTag() == tagSendSmsVc) {
			// The countdown starts only after the server has accepted the SMS request, not when
			// the user confirms.
			timeCounter = new MyCountDownTimer(60000, 1000);
			timeCounter.start();
			// Keeps the PYCKET_ID cookie from the SMS reply in the "vc_wap" preferences, stored as
			// a name=value pair.
			String strCookie = readCookie(cookies, "PYCKET_ID");
			saveDataToSharePreferences("vc_wap", "verifyCodeCookie", "PYCKET_ID=" + strCookie);
			final TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips, smsSend);
			dialog.setOnOkClick(null);
		} else if (httpHelper.getTag() == tagBindMobile) {
			TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips, successBindMobile);
			dialog.show();
			dialog.setOnOkClick(new View.OnClickListener() {
				public void onClick(View v) {
					// Clearing "vc_wap" also removes the stored request time, so a later visit
					// starts with no countdown. The new number is then written to the local user
					// record.
					deleteDataFromSharePreferences("vc_wap");
					UserService.updateUserMobile(dbHelper, userId, strMobile);
					finish();
				}
			});
		}
	}

	@Click(R.id.buttonBindMobile)
	protected void doBindMobile() {
		EditText edVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);
		String strVerifyCode = edVerifyCode.getText().toString();
		// The code must be 4 to 6 ASCII letters or digits. For example, "a1B2" passes, while "123"
		// and "1234567" fail.
		if (StringUtil.isNullOrWhiteSpace(strVerifyCode)
				|| !ValidatorUtil.matches("^[0-9a-zA-Z]{4,6}$", strVerifyCode)) {
			showMiddleToast(wongVc);
			return;
		}
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "account/dobindmobile.htm", myHttpLisenter);
		httpRequest.setTag(tagBindMobile);
		// Sends strMobile as it was set by the intent or by the last get-code tap. This method
		// does not read the field again.
		httpRequest.addParam("mobile", strMobile);
		httpRequest.addParam("verifyCode", strVerifyCode);
		httpRequest.start();
	}

	@Click(R.id.relativeLayoutGetVc)
	protected void doRegetVc() {
		strMobile = editTextMobile.getText().toString();
		// Accepts 11 digits starting with 13, 14, 15, 17 or 18. For example, "13800000000" passes
		// and "16012345678" fails.
		if(StringUtil.isNullOrEmpty(strMobile) || !ValidatorUtil.matches("^((13)|(14)|(15)|(17)|(18))\\d{9}$", strMobile)) {
			showMiddleToast("请输入一个正确的手机号");
			return;
		}
		ConfirmDialog send_sms_dlg = ConfirmDialog.create2btnDialog(this, R.layout.dialog_confirm, strMobile);
		send_sms_dlg.showSmsSendTo();
		send_sms_dlg.setOnCancelClick(null);
		send_sms_dlg.setOnOkClick(new View.OnClickListener() {
			public void onClick(View v) {
				// The SMS is requested only when the confirmation dialog's OK is pressed.
				doGetVc();
			}
		});
	}

	private void doGetVc() {
		// 更新获取验证码的时间
		saveDataToSharePreferences("vc_wap", "getVerifyCodeTime", System.currentTimeMillis());

		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "sendsmsvc.htm", myHttpLisenter);
		httpRequest.setTag(tagSendSmsVc);
		httpRequest.addParam("mobile", strMobile);
		httpRequest.addParam("uniqueMobile", "True");
		httpRequest.start();
	}

	@Override
	public void onDestroy() {
		if (timeCounter != null) {
			// Stops the ticks so they no longer update the views after the activity is destroyed.
			timeCounter.cancel();
		}
		super.onDestroy();
	}

	// 定义我们需要的CountDownTimer
	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Locks the get-code area as soon as the timer is built, before start is called.
			viewGetVc.setClickable(false);
		}

		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction. For example, 45,300 ms left shows the re-send
			// text followed by "(45)".
			tvGetVc.setText(String.format("%s(%s)", reSendSms, millisUntilFinished / 1000));
			tvGetVc.setTextColor(colorFontBlack);
		}

		public void onFinish() {
			// Unlocks the get-code area so a new code can be requested.
			viewGetVc.setClickable(true);
			tvGetVc.setText(reSendSms);
			tvGetVc.setTextColor(colorBlue);
		}
	}
}
