/*
 * Lets a user recovering a password choose how to be verified: a phone call to the number in the
 * telphone string resource, placed only after a confirm dialog, or closing this screen to return
 * to the previous step. The mobile number and login code are read from the intent into fields.
 */
package com.caltetix.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;

// 选择找回密码的验证方式
@EActivity
public class SelectAuthWayActivity extends BaseActivity {
	private static final String TAG = "SelectAuthWayActivity";

	@StringRes(R.string.telphone)
	String strTelPhone;
	
	private String strMobile;
	private String strLoginCode;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_way_auth);
		ExitApplication.getInstance().addActivity(this);

		setHeaderTitle("选择验证方式");

		Intent intent = getIntent();
		strMobile = intent.getStringExtra("mobile");
		strLoginCode = intent.getStringExtra("loginCode");
	}
	
	// 拨打客服电话进行验证
	@Click(R.id.linearLayoutTelPhone)
	void makeCall() {
		TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips, "确定要拨打客服电话吗?");
		dialog.setOnOkClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials straight away rather than opening the dialer, and on Android
				// it needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strTelPhone));
				startActivity(intent);				
			}		
		});
	}
	
	// 关闭当前页面，返回上一步
	@Click(R.id.linearLayoutTelPhone2)
	void toGetPwd2() {
	   finish();
	}
}
