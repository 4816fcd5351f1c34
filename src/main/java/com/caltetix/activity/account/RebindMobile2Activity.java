/*
 * Second rebind step: the user enters a new mobile number, requests an SMS code to it, and submits
 * the new number, the code, and the old number and sign passed from the first step. Replies arrive
 * in doOnNetworkSuccess and are split by request tag. It shares the "vc_wap" countdown key with
 * the first step and also stores the number a code was sent to under "verifyCodeMobile", so
 * reopening the screen refills that number. After a successful rebind, the OK button of the tips
 * dialog clears all "vc_wap" data, writes the new number into the local user record and opens
 * SafetyActivity_.
 */
package com.caltetix.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class RebindMobile2Activity extends BaseActivity {
	private static final String TAG = "RebindMobile2Activity";
	
	@StringRes(R.string.rebind_mobile_2)
	public String rebindMobile2;
	
	@ViewById(R.id.editTextMobile)
	public EditText etMobile;
	@ViewById(R.id.relativeLayoutGetVc)
	public View viewGetVc;
	@ViewById(R.id.textViewGetVc)
	public TextView tvGetVc;

	@ViewById
	Button buttonBindNewMobile;
	
	/**
	 * Old number and sign come from the first step's intent extras; the sign may be null if that
	 * step could not read it.
	 */
	private String strOldMobile;
	private String strSign;
	private long getVcTime;
	/**
	 * Overwritten from the edit text on each click, so the database update uses the last value
	 * validated there.
	 */
	private String strMobile;
	private static int tagSendSmsVc = 1;
	private static int tagReBindMobile = 2;
	private MyCountDownTimer timeCounter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebindmobile2);
        ExitApplication.getInstance().addActivity(this);
        setHeaderTitle(rebindMobile2);
        Intent intent = getIntent();
        strOldMobile = intent.getStringExtra("oldMobile");
        strSign = intent.getStringExtra("sign");
        getVcTime = getLongDataFromSharePreferences("vc_wap", "getVerifyCodeTime");
		// The first step writes 0 to this key after verifying, so only codes requested on this
		// screen resume a countdown.
		if((System.currentTimeMillis() - getVcTime) < 60000 ){
			timeCounter=new MyCountDownTimer(60000-(System.currentTimeMillis() - getVcTime),1000);
			timeCounter.start();
		}
		// Refills the number that the last code was sent to, if one is stored.
		strMobile = getDataFromSharePreferences("vc_wap", "verifyCodeMobile");
		if (strMobile != null) {
			etMobile.setText(strMobile);
		}
		ViewGroup.LayoutParams param = buttonBindNewMobile.getLayoutParams();
		param.width = this.getScreenWidth() - 20;
		buttonBindNewMobile.setLayoutParams(param);
	}

	@Override
	public void onDestroy() {
		// Cancelling keeps the timer from changing this screen's views after destroy.
		if (timeCounter != null) {
			timeCounter.cancel();
		}
		super.onDestroy();
	}
    
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies) {
		if(data != null){
			if(httpHelper.getTag() == tagSendSmsVc ){
				timeCounter = new MyCountDownTimer(60000,1000);
				timeCounter.start();
				// The PYCKET_ID cookie from the send reply is stored the same way as in the first
				// step.
				saveDataToSharePreferences("vc_wap","verifyCodeCookie","PYCKET_ID="+this.readCookie(cookies, "PYCKET_ID"));
				new TipsDialog(this,R.layout.dialog_tips,"验证码已发送").setOnOkClick(null);
			} else if (httpHelper.getTag() == tagReBindMobile) {
				// Local changes wait for the dialog's OK; a dismiss that does not click OK leaves
				// the database and preferences unchanged.
				TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips, "请使用手机号登陆租房宝", "手机绑定成功");
				dialog.setOnOkClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removing the whole "vc_wap" group clears the countdown time, cookie,
						// saved number and verify time together.
						deleteDataFromSharePreferences("vc_wap");
						long userId = getCurrentUserId();
						DBHelper dbHelper = getHelper();
						// Keeps the local user record in step with the server so SafetyActivity
						// shows the new number.
						UserService.updateUserMobile(dbHelper,userId, strMobile, strOldMobile);
						Intent intent = new Intent(RebindMobile2Activity.this, SafetyActivity_.class);
						startActivity(intent);
					}
				});
			}
		}else{
			showMiddleToast(getString(R.string.WRONG_RESPONSE_FROM_SERVER));
		}
	}
	
	@Click(R.id.relativeLayoutGetVc)
	protected void doRegetVC() {
		//再次获取验证码
		// 手机号格式错误,为空
		strMobile = etMobile.getText().toString();
		// The number must be 11 digits starting with 13, 14, 15, 17 or 18, e.g. "13812345678"
		// passes and "16612345678" fails.
		if(StringUtil.isNullOrWhiteSpace(strMobile) || !ValidatorUtil.matches("^((13)|(14)|(15)|(17)|(18))\\d{9}$", strMobile)){
			showMiddleToast("请输入正确的手机号码");
			return;
		}
		
		// 验证手机号, 弹出对话框
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_confirm);
		
		TextView tvMobile = (TextView) window.findViewById(R.id.textViewMobile);
		strMobile = etMobile.getText().toString();
		tvMobile.setText(strMobile);
		
		View btncancle = window.findViewById(R.id.buttonNegative);
		btncancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		View btnOk = window.findViewById(R.id.buttonPositive);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the code request for the number in strMobile, then closes the dialog.
				doGetVc();
				dialog.cancel();
			}
		});
	}

	/**
	 * The timestamp and target number are saved before the request, so both persist even if it
	 * fails.
	 */
	private void doGetVc() {	
		saveDataToSharePreferences("vc_wap", "getVerifyCodeTime", System.currentTimeMillis());
		saveDataToSharePreferences("vc_wap", "verifyCodeMobile", strMobile);
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "sendsmsvc.htm", myHttpLisenter);
		httpRequest.setTag(tagSendSmsVc);
		httpRequest.addParam("mobile", strMobile);
		httpRequest.addParam("excludeSelfLoginCode", "True");		
		httpRequest.start();
	}
	
	/**
	 * Checks run in order: number format, then blank code, then 4 to 6 letters or digits; the
	 * first failure shows a toast and stops.
	 */
	@Click(R.id.buttonBindNewMobile)
	protected void doReBindMobile(){		
		// 手机号格式错误,为空
		strMobile = etMobile.getText().toString();
		if(StringUtil.isNullOrWhiteSpace(strMobile) || !ValidatorUtil.matches("^((13)|(14)|(15)|(17)|(18))\\d{9}$", strMobile)){
			showMiddleToast("请输入正确的手机号码");
			return;
		}
		
		//验证码格式错误,为空
		EditText edVerifyCode = (EditText)findViewById(R.id.editTextVerifyCode);		
		String strVerifyCode = edVerifyCode.getText().toString();		
		
		//没有输入验证码为空
		if(StringUtil.isNullOrWhiteSpace(strVerifyCode)){
			showMiddleToast("请输入正确的验证码");
			return;
		}
		
		//验证码格式错误
		if(!ValidatorUtil.matches("^[0-9a-zA-Z]{4,6}$",strVerifyCode)){
			showMiddleToast("请输入正确的验证码");
			return;
		}
		
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "account/dorebindmobile.htm", myHttpLisenter);
		httpRequest.setTag(tagReBindMobile);
		httpRequest.addParam("mobile", strMobile);
		httpRequest.addParam("verifyCode", strVerifyCode);
		// Sends the sign and old number from the first step alongside the new number and code.
		httpRequest.addParam("sign", strSign);
		httpRequest.addParam("oldMobile", strOldMobile);
		
		httpRequest.start();
	}

	/**
	 * Construction disables the get-code view; onFinish enables it again and turns the label blue.
	 */
	private class MyCountDownTimer extends CountDownTimer{

		public MyCountDownTimer(long millisInFuture, long countDownInterval){
			super(millisInFuture, countDownInterval);
			viewGetVc.setClickable(false);
		}

		@Override
		public void onFinish() {
			viewGetVc.setClickable(true);
			tvGetVc.setText("重新发送");
			tvGetVc.setTextColor(getApplicationContext().getResources().getColor(R.color.blue));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, e.g. 30500 ms gives "(30)".
			tvGetVc.setText(String.format("重新发送(%s)", millisUntilFinished / 1000));
			tvGetVc.setTextColor(getApplicationContext().getResources().getColor(R.color.font_black));
		}
		
	} 
}
