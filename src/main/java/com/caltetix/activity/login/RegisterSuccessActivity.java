/*
 * Shows the registration-success screen with two ways on. Going to UploadContractActivity_ closes
 * this screen, while opening PayRemindSettingActivity_ leaves it on the back stack so the user can
 * come back to it.
 */
package com.caltetix.activity.login;

import android.content.Intent;
import android.os.Bundle;

import com.caltetix.activity.BaseActivity;
import com.caltetix.activity.rent.UploadContractActivity_;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity
public class RegisterSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_register_success);
		setHeaderTitle("帐号注册成功");

	}
	
	@Click(R.id.gotoPayBtn)
	public void onGoToPayBtnClick() {
		Intent intent = new Intent(this, UploadContractActivity_.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 稍后提醒
	 */
	@Click(R.id.remindMeNextTime)
	public void onNextTimeRemindMeBtnClick() {
		Intent intent = new Intent(this, PayRemindSettingActivity_.class);
		startActivity(intent);
	}
	
}
