/*
 * Sets a new password during password recovery. The mobile number, login code and sign arrive in
 * the intent and are sent unchanged to regist/dogetpwdmodifypwd.htm, together with the
 * RSA-encrypted password, once both entries pass the local checks. On success a dialog is shown.
 * Confirming it clears the "vc_wap" data, removes other activities through ExitApplication and
 * opens LoginActivity_.
 */
package com.caltetix.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.RsaUtil;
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

// 设置新密码
@EActivity
public class SetPwdActivity extends BaseActivity {
	private static final String TAG = "EditChargeAccountActivity";

	@StringRes(R.string.set_pwd)
	String strSetPwd;
	@StringRes(R.string.user_new_mobileAndPwd)
	String useNewMobileAndPwd;

	@ViewById
	Button buttonSubmitSetPwd;
	@ViewById
	EditText editTextNewPwd;
	@ViewById
	EditText editTextNewPwd2;
	
	/**
	 * These values come from the previous screen and are sent back unchanged.
	 */
	private String sign;
	private String loginCode;
	private String mobile;

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);
		ExitApplication.getInstance().addActivity(this);

		setHeaderTitle(strSetPwd);
		
		// 按屏幕宽度设置按钮长度
		ViewGroup.LayoutParams param = buttonSubmitSetPwd.getLayoutParams();
		param.width = getScreenWidth() - 20;
		buttonSubmitSetPwd.setLayoutParams(param);  

		// 获取上一页面传递过来的手机号、登录名和签名
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		loginCode = intent.getStringExtra("loginCode");
		sign = intent.getStringExtra("sign");
	}

	// 确定设置密码
	@Click(R.id.buttonSubmitSetPwd)
	void submitSetPwd(){		
		String pwd1 = editTextNewPwd.getText().toString();
		String pwd2 = editTextNewPwd2.getText().toString();		
		// Each entry must be 6 to 16 characters and not blank. "abc" in either field gives the
		// first toast, even if both entries match.
		if (StringUtil.isNullOrWhiteSpace(pwd1) 
				|| StringUtil.isNullOrWhiteSpace(pwd2) 
				|| !ValidatorUtil.matches("^.{6,16}$", pwd1) 
				|| !ValidatorUtil.matches("^.{6,16}$", pwd2) ) {
			showMiddleToast("请输入正确的新密码");
			return;
		}
		// The entries are compared as typed, before encryption, so "secret1" and "secret1 " count
		// as different.
		if(!pwd1.equals(pwd2)){
			showMiddleToast("两次密码输入不一致，请重新输入");
			return;
		}
		
		// 使用rsa进行加密
		pwd1 = RsaUtil.encrypt2HexString(pwd1);
		
		// Only pwd1 is sent, now in RsaUtil.encrypt2HexString form. pwd2 served only for the match
		// check.
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "regist/dogetpwdmodifypwd.htm", myHttpLisenter);
		httpRequest.addParam("sign", sign);
		httpRequest.addParam("loginCode", loginCode);
		httpRequest.addParam("mobile", mobile);
		httpRequest.addParam("password", pwd1);
		httpRequest.start();
	}

	/**
	 * This screen starts only one kind of request, so any success is taken as the password change
	 * and the body is not inspected.
	 */
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		
		// 设置密码成功后提示，确认后返回登录界面
		TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips, useNewMobileAndPwd, "设置密码成功");
		dialog.setOnOkClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除验证码等保存的信息
				deleteDataFromSharePreferences("vc_wap");
				
				// 清理界面
				ExitApplication.getInstance().removeActivityExceptMain();
				
				// 转入登录界面
				Intent intent = new Intent();
				// The login screen opens after the "vc_wap" data is cleared, so the next
				// registration or recovery starts without a stored code, number or time.
				intent.setClass(SetPwdActivity.this, LoginActivity_.class);
				startActivity(intent);
			}
		});
	}
}
