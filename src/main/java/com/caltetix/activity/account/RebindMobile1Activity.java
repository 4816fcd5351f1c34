/*
 * Lets a user prove ownership of the current mobile number as the first step of rebinding it. The
 * screen shows the masked number, lets the user request an SMS code after a confirm dialog, and
 * sends the entered code to the server. Both server replies come back through doOnNetworkSuccess
 * and are told apart by the request tag. A 60-second resend lockout is kept in the "vc_wap"
 * preferences under "getVerifyCodeTime", so reopening the screen resumes the remaining countdown.
 * On a verified code it opens RebindMobile2Activity_ with the old number and the sign from the
 * response.
 */
package com.caltetix.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.ConfirmDialog;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class RebindMobile1Activity extends BaseActivity {
	private static final String TAG = "RebindMobile1Activity";
	
	@ViewById(R.id.textViewMobile)
	TextView tvMobile;
	@ViewById(R.id.relativeLayoutGetVc)
	View viewGetVc;
	@ViewById(R.id.textViewGetVc)
	TextView tvGetVc;
	@ViewById
	Button buttonVerifyOldMobile;
	
	@StringRes(R.string.re_send_sms)
	String reSendSms;
	@StringRes(R.string.sms_send)
	String smsSend;
	@StringRes(R.string.rebind_mobile_1)
	String rebindMobile1;
	@StringRes(R.string.wrong_vc)
	String wongVc;
	/**
	 * Epoch milliseconds of the last code request; a stored 0 makes the elapsed time far above
	 * 60000, so no countdown starts.
	 */
	private long getVcTime = 0;
	private MyCountDownTimer timeCounter;
	private String strMobile;
	/**
	 * Filled from the "data" field of the verify response; if reading it throws, it stays as
	 * before and is still passed on.
	 */
	private String sign;  //用来在绑定新手机时与接口配合
	/**
	 * Request tags matched in doOnNetworkSuccess; RebindMobile2Activity uses the same two values.
	 */
	private static int tagSendSmsVc = 1;
	private static int tagVerifyOldMobile = 2;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebindmobile1);
        ExitApplication.getInstance().addActivity(this);
        setHeaderTitle(rebindMobile1);
        // The "mobile" extra is put by SafetyActivity from the stored user.
        strMobile = getIntent().getStringExtra("mobile");
        tvMobile.setText(StringUtil.getMobileString(strMobile));
        getVcTime = getLongDataFromSharePreferences("vc_wap", "getVerifyCodeTime");
		// Resumes the lockout for its remaining time, e.g. a code requested 15000 ms ago gives a
		// 45000 ms timer.
		if((System.currentTimeMillis() - getVcTime) < 60000 ){
			timeCounter=new MyCountDownTimer(60000-(System.currentTimeMillis() - getVcTime),1000);
			timeCounter.start();
		}
		// Makes the button 20 narrower than the value from getScreenWidth().
		ViewGroup.LayoutParams param = buttonVerifyOldMobile.getLayoutParams();
		param.width = this.getScreenWidth() - 20;
		buttonVerifyOldMobile.setLayoutParams(param);
	}

	@Override
	public void onDestroy() {
		// Stops the timer so its callbacks no longer update this screen's views after it is
		// destroyed.
		if (timeCounter != null) {
			timeCounter.cancel();
		}
		super.onDestroy();
	}
    
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies) {
		if(data != null){
			// The request time was already saved in doGetVc, so here only a fresh full 60 s
			// countdown starts and the PYCKET_ID cookie is stored as "PYCKET_ID=<value>".
			if(httpHelper.getTag() == tagSendSmsVc ){
				timeCounter = new MyCountDownTimer(60000,1000);
				timeCounter.start();
				saveDataToSharePreferences("vc_wap","verifyCodeCookie","PYCKET_ID="+this.readCookie(cookies, "PYCKET_ID"));
				new TipsDialog(this,R.layout.dialog_tips,smsSend).setOnOkClick(null);
			} else if (httpHelper.getTag() == tagVerifyOldMobile) {
				try {
					sign = data.getString("data");			
				} catch (Exception e) {
					Log.w(TAG, String.format("doOnNetWordSuccess failed:%s", e.getMessage()));
				}
				// Resetting getVerifyCodeTime to 0 keeps RebindMobile2Activity, which reads the
				// same key, from inheriting this screen's countdown.
				saveDataToSharePreferences("vc_wap","verifyMobileTime",System.currentTimeMillis());
				saveDataToSharePreferences("vc_wap","getVerifyCodeTime",0);
				Intent intent = new Intent();
				intent.setClass(RebindMobile1Activity.this, RebindMobile2Activity_.class);
				intent.putExtra("oldMobile", strMobile);
				intent.putExtra("sign", sign);
				startActivity(intent);
			}
		}else{
			// A null body is treated as a bad server reply for both request types.
			showMiddleToast(getString(R.string.WRONG_RESPONSE_FROM_SERVER));
		}
	}
	
	/**
	 * The code must be non-blank and 4 to 6 letters or digits, e.g. "a1B2" passes and "1234567"
	 * fails; both failures show the same toast.
	 */
	@Click(R.id.buttonVerifyOldMobile)
	protected void doVerifyOldMobile(){		
		EditText edVerifyCode = (EditText)findViewById(R.id.editTextVerifyCode);		
		String strVerifyCode = edVerifyCode.getText().toString();		
		
		//没有输入验证码为空
		if(StringUtil.isNullOrWhiteSpace(strVerifyCode)){
			showMiddleToast(wongVc);
			return;
		}
		
		//验证码格式错误
		if(!ValidatorUtil.matches("^[0-9a-zA-Z]{4,6}$",strVerifyCode)){
			showMiddleToast(wongVc);
			return;
		}
		
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "account/verifyrebindoldmobile.htm", myHttpLisenter);
		httpRequest.setTag(tagVerifyOldMobile);
		httpRequest.addParam("mobile", strMobile);
		httpRequest.addParam("verifyCode", strVerifyCode);
		httpRequest.start();	
	}
	
	/**
	 * The code is only requested after the OK button of the confirm dialog; while a countdown runs
	 * the layout is not clickable.
	 */
	@Click(R.id.relativeLayoutGetVc)
	protected void doRegetVc(){
		final ConfirmDialog send_sms_dlg = ConfirmDialog.create2btnDialog(this, R.layout.dialog_confirm, StringUtil.getMobileString(strMobile) );
		send_sms_dlg.showSmsSendTo();
		send_sms_dlg.setOnCancelClick(null);
		send_sms_dlg.setOnOkClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetVc();
			}
		});
	}
	

	/**
	 * The timestamp is saved before the request starts, so it is stored even if the request never
	 * succeeds.
	 */
	private void doGetVc(){
		saveDataToSharePreferences("vc_wap", "getVerifyCodeTime", System.currentTimeMillis());
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "sendsmsvc.htm", myHttpLisenter);
		httpRequest.setTag(tagSendSmsVc);
		httpRequest.addParam("mobile", strMobile);
		httpRequest.addParam("excludeSelfLoginCode", "True");		
		httpRequest.start();
	}
	
	/**
	 * Constructing the timer disables the get-code view at once; onFinish enables it again and
	 * restores the resend label in blue.
	 */
	private class MyCountDownTimer extends CountDownTimer{

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			viewGetVc.setClickable(false);
		}

		@Override
		public void onFinish() {
			viewGetVc.setClickable(true);
			tvGetVc.setText(reSendSms);
			tvGetVc.setTextColor(getApplicationContext().getResources().getColor(R.color.blue));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, e.g. 44900 ms gives "(44)" after the resend text.
			tvGetVc.setText(String.format("%s(%s)", reSendSms, millisUntilFinished / 1000));
			tvGetVc.setTextColor(getApplicationContext().getResources().getColor(R.color.font_black));
		}
		
	} 
    
}
