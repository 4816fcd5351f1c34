/*
 * First step of password recovery: the user types a login code, which is checked locally against
 * three accepted shapes and then sent to the server. A successful reply's mobile number is
 * forwarded to GetPwd2Activity_ together with the same login code. The click handler stores the
 * code in strloginCode and the network callback reads it later, so that field carries state
 * between the two.
 */
package com.caltetix.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class GetPwd1Activity extends BaseActivity {
	private static final String TAG = "GetPassword1Activity";

	@ViewById
	Button buttonNext;
	@StringRes(R.string.get_pwd)
	String getPwd;
	@StringRes(R.string.wrong_login_code)
	String wrongLoingCode;
	@ViewById(R.id.editTextLoginCode)
	EditText etLoginCode;
	
	private String strMobile;
	private String strloginCode,strloginCodeSaved;//登录名、已验证登录名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpwd1);
		setHeaderTitle(getPwd);
		ExitApplication.getInstance().addActivity(this);

		//按钮长度
		ViewGroup.LayoutParams param = buttonNext.getLayoutParams();
		// Stretches the button to 20 less than the width getScreenWidth() reports, leaving a
		// margin at the sides.
		param.width = getScreenWidth() - 20;
		buttonNext.setLayoutParams(param);
	}
	

	@Override
	public void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies){
		try {
			// Expects a body shaped like {"data":{"mobile":...}}; if a key is missing the
			// exception is only logged and the screen stays, with no message to the user.
			strMobile = data.getJSONObject("data").getString("mobile");
			goAuthVcActivity();
		} catch (Exception e) {
			Log.w(TAG, String.format("doOnNetworkSuccess failed: %s", e.getMessage()));
		}

	}
	

	private void goAuthVcActivity(){
		Intent intent = new Intent(this,GetPwd2Activity_.class);
		intent.putExtra("mobile", strMobile);
		// strloginCode holds the value captured at the last click, not re-read from the field, so
		// edits made while the request was pending are not forwarded.
		intent.putExtra("loginCode", strloginCode);
		startActivity(intent);
	}
	@Click(R.id.buttonNext)
	protected void goToGetPwd2(){
		@SuppressWarnings("static-access")
		EditText etLoginCode = (EditText) findViewById(R.id.editTextLoginCode);
		strloginCode = etLoginCode.getText().toString();
		
		// Accepts a name of a letter plus 3 to 15 word characters (case-insensitive, e.g. abc1),
		// an email-like string, or 11 digits starting 13, 14, 15, 17 or 18, e.g. 13812345678.
		if(StringUtil.isNullOrWhiteSpace(strloginCode) || !ValidatorUtil.matches("^((?i)([a-z]\\w{3,15}))|(\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*)|(((13)|(14)|(15)|(17)|(18))\\d{9})$",strloginCode) ){
			showMiddleToast(wrongLoingCode);
			return;
		}
			
		// Only the login code is sent; the reply arrives in doOnNetworkSuccess via myHttpLisenter.
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "regist/verifygetpwdlogincode.htm", myHttpLisenter);
		httpRequest.addParam("loginCode", strloginCode);
		httpRequest.start();
	}
}
