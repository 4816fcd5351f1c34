/*
 * Second step of password recovery: shows the masked mobile passed from the first step, lets the
 * user request an SMS code and submit it, and on success opens SetPwdActivity_ with the server's
 * sign. Both requests share one listener and are told apart by their tag in doOnNetworkSuccess. A
 * 60 second countdown blocks re-sending; its start time is kept in shared preferences, so onStart
 * can resume it after the screen was hidden.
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

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class GetPwd2Activity extends BaseActivity {
	private static final String TAG = "GetPwd2Activity";

	/**
	 * Tag 1 marks the send-SMS request and tag 2 the code check; doOnNetworkSuccess compares
	 * httpHelper.getTag() against these to pick a branch.
	 */
	private static int tagVerifyGetPwd = 1;
	private static int tagVerify = 2;
	/**
	 * Null until a countdown starts; replaced in onStart and after each successful send.
	 */
	private MyCountDownTimer timeCounter;

	@StringRes(R.string.safety_auth)
	String strTitle;
	@ViewById
	Button buttonVerify;
	@ViewById
	TextView textViewMobileSend;
	@ViewById(R.id.textViewMobile)
	TextView tvMobile;
	@ViewById(R.id.textViewRegetVc)
	TextView tvRegetVc;
	@ViewById(R.id.relativeLayoutRegetVc)
	View viewRegetVc;
	@StringRes(R.string.re_send_sms)
	String reSendSms;
	@StringRes(R.string.success_reset_pwd)
	String successResetPwd;
	@StringRes(R.string.wrong_vc)
	String wrongVc;
	@StringRes(R.string.wrong_pwd)
	String wrongPwd;
	@StringRes(R.string.use_new_pwd)
	String userNewPwd;

	private String strMobile,strLoginCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpwd2);

		ExitApplication.getInstance().addActivity(this);
		
		Intent intent = getIntent();
		strMobile =  intent.getStringExtra("mobile");
		strLoginCode =  intent.getStringExtra("loginCode");
		String strMobileString = StringUtil.getMobileString(strMobile);
		tvMobile.setText(strMobileString);
		textViewMobileSend.setText(strMobileString);
		setHeaderTitle(strTitle);
		
		//button长度
		ViewGroup.LayoutParams param = buttonVerify.getLayoutParams();
		param.width = getScreenWidth() - 20;
		buttonVerify.setLayoutParams(param);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		//得到上次验证码得到时间
		long getVcCodeTime = getLongDataFromSharePreferences("vc_wap", "getVerifyCodeTime");
		//距现在的时间差
		long timsSpace = 60000L-(System.currentTimeMillis()-getVcCodeTime);
		// Cancelling alone would leave the resend area unclickable; calling onFinish first
		// restores it before a fresh timer may disable it again.
		if(timeCounter != null){
			timeCounter.cancel();
			timeCounter.onFinish();
			timeCounter = null;
		}
		// timsSpace is 60 s minus the time since the last code was sent; e.g. sent 15000 ms ago
		// gives 45000, so the countdown resumes at 45 s. Past 60 s it is negative, no timer starts
		// and the resend area keeps its current clickable state.
		if(timsSpace>=0){
			timeCounter = new MyCountDownTimer(timsSpace, 1000);
			timeCounter.start();
		}
	}

	@Override
	protected void onStop(){
		// Stops ticking while hidden; onStart rebuilds the countdown from the saved timestamp
		// instead of resuming this one.
		if(timeCounter != null){
			timeCounter.cancel();
		}
		super.onStop();
	}

	@Click(R.id.linearLayoutOtherWay)
	void toOhterWayAuthActivity(){
		Intent intent = new Intent(this,SelectAuthWayActivity_.class);
		intent.putExtra("mobile", strMobile);
		intent.putExtra("loginCode", strLoginCode);
		startActivity(intent);
	}
	
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies){
		if(data == null){
			Toast.makeText(getApplicationContext(), getString(R.string.WRONG_RESPONSE_FROM_SERVER), Toast.LENGTH_SHORT).show();
			return ;
		}
		//忘记密码之发送验证码
		if(httpHelper.getTag() == tagVerifyGetPwd){
			//计时
			timeCounter = new MyCountDownTimer(60000L,1000);
			// Starts the full 60 s lock, then stores the PYCKET_ID cookie and the send time under
			// vc_wap; onStart reads getVerifyCodeTime, so leaving and returning keeps the
			// remaining wait.
			timeCounter.start();
			//保存验证码cookie
			saveDataToSharePreferences("vc_wap", "verifyCodeCookie", "PYCKET_ID=" + readCookie(cookies, "PYCKET_ID"));
			//保存获取验证码得时间
			saveDataToSharePreferences("vc_wap","getVerifyCodeTime",System.currentTimeMillis());
			//提示框
			new TipsDialog(this, R.layout.dialog_tips, "验证码已发送").setOnOkClick(null);
		//验证验证码之后
		}else if(httpHelper.getTag() == tagVerify) {
			try {
				// The mobile passed on is the server's, not strMobile; a missing sign or mobile is
				// only logged and no screen opens.
				JSONObject obj = data.getJSONObject("data");
				String sign = obj.getString("sign");
				String mobile = obj.getString("mobile");
				//跳转到密码设置页面
				Intent intent = new Intent(this,SetPwdActivity_.class);
				intent.putExtra("loginCode", strLoginCode);
				intent.putExtra("mobile", mobile);
				intent.putExtra("sign", sign);
				startActivity(intent);
			} catch (Exception e) {
				Log.w(TAG, String.format("doOnNetworkSuccess failed: %s", e
						.getMessage()));
			}
		}
	}
	
	//验证验证码
	@Click(R.id.buttonVerify)
	protected void doVerifyVc(){
		// Only 4 to 6 ASCII letters or digits are accepted before any request, e.g. 8a3F passes
		// and 12 fails.
		EditText edVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);
		String strVerifyCode = edVerifyCode.getText().toString();
		
		//验证码格式验证
		if(StringUtil.isNullOrWhiteSpace(strVerifyCode) || !ValidatorUtil.matches("^[0-9a-zA-Z]{4,6}$", strVerifyCode)){
			showMiddleToast(wrongVc);
			return;
		}
		//网络请求
			SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "regist/verifygetpwdsmsvc.htm", myHttpLisenter);
			// Tag 2 routes the reply to the branch that opens SetPwdActivity_.
			httpRequest.setTag(tagVerify);
			httpRequest.addParam("loginCode", strLoginCode);
			httpRequest.addParam("mobile", strMobile);
			httpRequest.addParam("verifyCode", strVerifyCode);
			httpRequest.start();
	}
	//验证码未收到，重新请求获取
	@Click(R.id.relativeLayoutRegetVc)
	protected void doRegetVc(){
		// Sends only the mobile, tagged 1, so a success starts the countdown; this handler cannot
		// fire while a timer keeps the area unclickable.
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "sendsmsvc.htm", myHttpLisenter);
		httpRequest.setTag(tagVerifyGetPwd);
		httpRequest.addParam("mobile", strMobile);
		httpRequest.start();
	}
	
	//验证码超时可交互
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			// The resend area becomes unclickable as soon as a timer is built, before start() is
			// even called.
			super(millisInFuture, countDownInterval);
			//计时超过前不可控
			viewRegetVc.setClickable(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, truncated; e.g. 44990 ms displays the resend text followed
			// by (44).
			tvRegetVc.setText(String.format("%s(%s)",reSendSms, millisUntilFinished/1000));
			tvRegetVc.setTextColor(getApplicationContext().getResources().getColor(R.color.font_black));
		}

		@Override
		public void onFinish() {
			//重新获取可控
			viewRegetVc.setClickable(true);
			// Restores the plain resend text in blue once clicking is allowed again.
			tvRegetVc.setText(reSendSms);
			tvRegetVc.setTextColor(getApplicationContext().getResources().getColor(R.color.blue));
		}
		
	}
}
