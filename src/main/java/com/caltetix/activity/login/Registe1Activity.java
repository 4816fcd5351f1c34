/*
 * Runs the first registration step: it checks the entered mobile number locally, asks the server
 * through checkphone.htm whether that number may register, and then either goes straight to
 * Registe2Activity or sends an SMS verification code first. A code sent to the same number less
 * than 60 seconds ago is reused, so the user does not wait for a new one. The "vc_wap" preferences
 * hold the code's cookie, number and send time, and Registe2Activity also reads and rewrites them.
 */
package com.caltetix.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.BaseHttpListener;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.ConfirmDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class Registe1Activity extends BaseActivity {
	@StringRes(R.string.btn_registe)
	String registe;
	@StringRes(R.string.wrong_mobile)
	String wrongMobile;

	@ViewById
	Button buttonRegiste2;
	@ViewById(R.id.editTextMobile)
	EditText etMobile;


	private static final String TAG = "Registe1Activity";
	private String strMobile;
	private String strMobileSaved;
	private long getVcCodeTime = 0; // 上次点击'获取验证码'的时间戳

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe1);
		ExitApplication.getInstance().addActivity(this);

		// 获取上次取验证码的时，时间戳和发送到对应的手机号码, 如果在60s内且和保存的手机号码一致，
		// 则直接进入注册界面，无需重新发送.
		getVcCodeTime = getLongDataFromSharePreferences("vc_wap",
				"getVerifyCodeTime");
		// Together with getVcCodeTime, this decides whether a new code must be sent. Both values are
		// written after a successful send, here or by a resend in Registe2Activity.
		strMobileSaved = getDataFromSharePreferences("vc_wap", "verifyCodeMobile");

		// 设置保存的手机号码，方便填写
		if (strMobileSaved != null) {
			// This only prefills the field. The user may edit it, and the saved number is compared
			// with the edited value later.
			etMobile.setText(strMobileSaved);
		}

		// 设置页面标题
		setHeaderTitle(registe);

		// 设置按钮的大小
		ViewGroup.LayoutParams param = buttonRegiste2.getLayoutParams();
		param.width = getScreenWidth() - 20;
		buttonRegiste2.setLayoutParams(param);
	}

	/**
	 * This listener handles only the checkphone.htm response. The SMS request it may start reports
	 * back through myHttpLisenter instead.
	 */
	private BaseHttpListener checkPhoneHttpListener = new BaseHttpListener(this) {
		@Override
		protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
				String originalData, JSONObject data, Header[] cookies) {
			// The time is re-read from preferences rather than taken from the field, so a time
			// written by a resend in Registe2Activity after onCreate is still seen.
			getVcCodeTime = getLongDataFromSharePreferences("vc_wap", "getVerifyCodeTime");
			// Example: a code sent 45 s ago to 13812345678, with the same number entered again,
			// gives 45000 < 60000 and equal numbers, so no new SMS is sent. At 61 s, or with any
			// other number, the confirm dialog appears.
			if (System.currentTimeMillis() - getVcCodeTime < 60000 && strMobile.equals(strMobileSaved)) {
				Intent intent = new Intent();
				intent.setClass(Registe1Activity.this, Registe2Activity_.class);
				intent.putExtra("mobile", strMobile);
				startActivity(intent);
			} else {
				ConfirmDialog send_sms_dlg = ConfirmDialog.create2btnDialog(Registe1Activity.this, 
						R.layout.dialog_confirm, strMobile);
				send_sms_dlg.showSmsSendTo();
				send_sms_dlg.setOnCancelClick(null);
				send_sms_dlg.setOnOkClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The send is made only after the user confirms the dialog. It carries
						// uniqueMobile=True and uses the activity-wide myHttpLisenter rather than
						// checkPhoneHttpListener.
						SuffixHttpHelper httpRequest = new SuffixHttpHelper(Registe1Activity.this, "sendsmsvc.htm", myHttpLisenter);
						httpRequest.addParam("mobile", strMobile);
						httpRequest.addParam("uniqueMobile", "True");
						httpRequest.start();
					}
				});
			}
		}
	};

	@Override
	public void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		// A null body stops here, so nothing in "vc_wap" is overwritten and the user stays on this
		// page.
		if (data == null) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.WRONG_RESPONSE_FROM_SERVER), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// 保存cookie, 以便提交验证码的时候把此cookie传回服务器
		saveDataToSharePreferences("vc_wap", "verifyCodeCookie", "PYCKET_ID="
				+ readCookie(cookies, "PYCKET_ID"));
		// 保存发送验证码的手机号码
		strMobileSaved = strMobile;
		// The number is also kept in the field, so a later check in this same activity compares
		// against the number just used.
		saveDataToSharePreferences("vc_wap", "verifyCodeMobile", strMobile);
		// 保存获取验证码的时间戳
		getVcCodeTime = System.currentTimeMillis();
		// This timestamp starts the 60-second window used by the check above and by the countdown
		// in Registe2Activity.
		saveDataToSharePreferences("vc_wap", "getVerifyCodeTime", getVcCodeTime);
		
		Intent intent = new Intent();
		intent.setClass(this, Registe2Activity_.class);
		intent.putExtra("mobile", strMobile);
		startActivity(intent);
	}

	// 获取验证码，转入注册第二步
	@Click(R.id.buttonRegiste2)
	protected void goToRegiste2() {
		strMobile = etMobile.getText().toString();
		// The number must be 11 digits starting with 13, 14, 15, 17 or 18. "13812345678" passes;
		// "16812345678" and "1381234567" get a toast and no request is made.
		if (StringUtil.isNullOrWhiteSpace(strMobile)
				|| !ValidatorUtil.matches("^((13)|(14)|(15)|(17)|(18))\\d{9}$",
						strMobile)) {
			showMiddleToast(wrongMobile);
			return;
		}

		// strMobile is fixed here and both callbacks use it, so they act on the number as it was
		// at click time.
		SuffixHttpHelper httpHelper = new SuffixHttpHelper(this,
				"checkphone.htm", checkPhoneHttpListener);
		httpHelper.addParam("mobile", strMobile);
		httpHelper.start();
	}
}
