/*
 * Runs the second registration step: the user enters the SMS code and a password, which are sent
 * to regist/douserregist.htm with the mobile number passed in the intent. A 60-second countdown,
 * measured from the send time stored in "vc_wap", keeps the resend link disabled, and a resend
 * restarts it and rewrites that time. Both requests share one listener and are told apart by their
 * tags in doOnNetworkSuccess. After the user confirms the success dialog, the returned user and
 * bank list are stored in the database, the login cookie and user id are saved, the code data is
 * cleared and RegisterSuccessActivity opens.
 */
package com.caltetix.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetix.BLL.SystemService;
import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.RsaUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

// 注册-第二步，输入验证码和新密码，完成注册
@EActivity
public class Registe2Activity extends BaseActivity {
	@StringRes(R.string.btn_registe)
	String registe;
	@StringRes(R.string.success_registe)
	String successRegsite;
	@StringRes(R.string.wrong_pwd)
	String wrongPwd;
	@StringRes(R.string.wrong_vc)
	String wrongVc;
	@StringRes(R.string.re_send_sms)
	String reSendSms;

	@ViewById(R.id.textViewMobile)
	TextView tvMobile;
	@ViewById(R.id.textViewRegetVc)
	TextView tvRegetVc;
	@ViewById
	Button buttonRegiste;
	@ViewById(R.id.relativeLayoutRegetVc)
	View viewRegetVc;
	

	private static final String TAG = "Registe2Activity";
	private String strMobile;
	/**
	 * These tag values let doOnNetworkSuccess tell a resend (1) from a registration (2).
	 */
	private static int tagRegetVc = 1;
	private static int tagRegiste = 2;
	/**
	 * Holds the send time of the current code. It is read in onCreate and replaced on resend, and
	 * onStart derives the remaining countdown from it.
	 */
	private long getVcCodeTime;
	private MyCountDownTimer timeCounter;
	/**
	 * The response is held here so the dialog's OK click, which runs later, can still reach it.
	 */
	private JSONObject responseData;
	private Header[] responseCookies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe2);
		ExitApplication.getInstance().addActivity(this);
		
		Intent intent = getIntent();
		strMobile = intent.getStringExtra("mobile");
		tvMobile.setText(strMobile);
		getVcCodeTime = getLongDataFromSharePreferences("vc_wap", "getVerifyCodeTime");
		
		setHeaderTitle(registe);
		// 设置按钮大小
		ViewGroup.LayoutParams param = buttonRegiste.getLayoutParams();
		param.width = getScreenWidth() - 20; 
		buttonRegiste.setLayoutParams(param); 
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 启动倒计时
		if (timeCounter != null) timeCounter.cancel();
		// The timer gets the time left since the stored send. Sent 20 s ago gives 60000 - 20000 =
		// 40000 ms, so the link shows about 39 and counts down. After more than 60 s the value is
		// zero or negative, and the timer finishes at once and enables the link. Any earlier timer
		// is cancelled first so two never update the same text.
		timeCounter = new MyCountDownTimer(60000 - (System.currentTimeMillis() - getVcCodeTime), 1000);
		timeCounter.start();						
	}

	@Override
	protected void onStop() {
		// The timer is cancelled so no ticks run while the screen is hidden. onStart rebuilds it
		// from the stored time.
		if (timeCounter != null) timeCounter.cancel();
		super.onStop();
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		if (data == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.WRONG_RESPONSE_FROM_SERVER), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// 重新获取验证码
		if (httpHelper.getTag() == tagRegetVc) {
			saveDataToSharePreferences("vc_wap", "verifyCodeCookie", "PYCKET_ID=" + readCookie(cookies, "PYCKET_ID"));		
			new TipsDialog(this, R.layout.dialog_tips, "验证码已发送")
				.setOnOkClick(null);
		}
		// 注册新用户返回
		else if (httpHelper.getTag() == tagRegiste) {
			responseData = data;
			responseCookies = cookies;
			TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips, successRegsite);		
			dialog.show();
			dialog.setOnOkClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doOnRegisteSuccess(responseData, responseCookies);
				}			
			});
		}
	}

	// 注册成功后的跳转内容
	private void doOnRegisteSuccess(JSONObject data, Header[] cookies) { 
		try {
			// Expects data.data.userPersonal and data.data.bankList. If either is missing, or any
			// later step throws, the exception is logged, the remaining steps are skipped and the
			// user stays on this page.
			JSONObject userJson = data.getJSONObject("data").getJSONObject("userPersonal");
			JSONArray bankListJson = data.getJSONObject("data").getJSONArray("bankList");
			
			// 跳转页面，并更新用户表，银行表
			DBHelper dbHelper = getHelper();
			User user = UserService.parseUserData2Db(dbHelper, userJson, strMobile);
			SystemService.parseBank2Db(dbHelper, bankListJson);			
			
			// 记住登录cookie
			String strLoggedCookie = readCookie(cookies, "wap");
			// The cookie is saved in name=value form, like the verifyCodeCookie entry.
			saveDataToSharePreferences("login_wap", "wap", "wap=" + strLoggedCookie);
			
			// 记住正在使用的账号，方便其他界面进行相关处理
			saveDataToSharePreferences("login_wap", "userId", user.getUserId());
			
			
			// 清空保存的验证码和时间戳
			deleteDataFromSharePreferences("vc_wap");
			
			// This runs after the "vc_wap" data is cleared, so a later registration starts without
			// a reusable code, number or time.
			ExitApplication.getInstance().removeActivityExceptMain();
			Intent intent = new Intent(this, RegisterSuccessActivity_.class);
			startActivity(intent);
		} catch (Exception e) {
			Log.w(TAG, String.format("doOnNetWordSuccess failed:%s",
					e.getMessage()));
		}
	}

	// 重新获取验证码，并重启时间倒计时
	@Click (R.id.relativeLayoutRegetVc)
	protected void doRegetVc() {
		// Restarting the timer also makes the link unclickable again (see MyCountDownTimer), so
		// repeated taps cannot send several SMS within 60 s.
		if (timeCounter != null) timeCounter.cancel();
		timeCounter = new MyCountDownTimer(60000, 1000);
		timeCounter.start();

		// 保存获取验证码的时间戳
		getVcCodeTime = System.currentTimeMillis();
		// The time is saved before the request goes out, so Registe1Activity treats this number as
		// recently sent even if the send fails.
		saveDataToSharePreferences("vc_wap", "getVerifyCodeTime", getVcCodeTime);

		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "sendsmsvc.htm", myHttpLisenter);
		httpRequest.setTag(tagRegetVc);
		httpRequest.addParam("mobile", strMobile);
		httpRequest.addParam("uniqueMobile", "True");
		httpRequest.start();				
	}

	// 用户注册
	@Click (R.id.buttonRegiste)
	protected void doUserRegiste() {
		EditText edVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);
		String strVerifyCode = edVerifyCode.getText().toString();
		// The code must be 4 to 6 letters or digits. "a1B2" passes; "123" or "1234567" gets a
		// toast.
		if (StringUtil.isNullOrWhiteSpace(strVerifyCode) 
				|| !ValidatorUtil.matches("^[0-9a-zA-Z]{4,6}$", strVerifyCode)) {
			showMiddleToast(wrongVc);
			return;
		}

		EditText edPassword = (EditText) findViewById(R.id.editTextPassword);
		String strPassword = edPassword.getText().toString();
		// The password may be any 6 to 16 characters, spaces included, as long as it is not all
		// whitespace. "   abc" passes; six spaces fail the first check.
		if (StringUtil.isNullOrWhiteSpace(strPassword) 
				|| !ValidatorUtil.matches("^.{6,16}$", strPassword)) {
			showMiddleToast(wrongPwd);
			return;
		}
		
		// 使用rsa进行加密
		strPassword = RsaUtil.encrypt2HexString(strPassword);
		
		// The password is sent as RsaUtil.encrypt2HexString output, never as typed text.
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "regist/douserregist.htm", myHttpLisenter);
		httpRequest.setTag(tagRegiste);
		httpRequest.addParam("mobile", strMobile);
		httpRequest.addParam("verifyCode", strVerifyCode);
		httpRequest.addParam("password", strPassword);
		httpRequest.start();
	}

	// 重新获取验证码的倒计时
    private class MyCountDownTimer extends CountDownTimer {
		/**
		 * The link is disabled as soon as a timer is built, even before start, and only onFinish
		 * enables it again.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			viewRegetVc.setClickable(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 39999 ms shows as "(39)".
			tvRegetVc.setText(String.format("%s(%s)", reSendSms , millisUntilFinished / 1000));
			tvRegetVc.setTextColor(getApplicationContext().getResources().getColor(R.color.font_black));
		}

		@Override
		public void onFinish() {
			tvRegetVc.setText(reSendSms);
			viewRegetVc.setClickable(true);
			tvRegetVc.setTextColor(getApplicationContext().getResources().getColor(R.color.blue));
		}
    }
}
