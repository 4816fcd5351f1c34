/*
 * Splash screen that sets up shared state and then, after a delay, opens either the guide or the
 * main screen. It stores the order states RentService should use and fills every StartHelper
 * table, which must happen before any of their start methods is called. openNextScreen runs 2000
 * ms later through a Handler.
 */
package com.caltetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.account.AccountStartHelper;
import com.caltetix.activity.login.LoginStartHelper;
import com.caltetix.activity.order.OrderStartHelper;
import com.caltetix.activity.pay.PayStartHelper;
import com.caltetix.activity.rent.RentStartHelper;
import com.caltetix.activity.setting.SettingStartHelper;
import com.caltetix.activitys.MainActivity_;
import com.caltetix.core.enums.OrderStateEnum;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		List<Integer> orderStateList = new ArrayList<Integer>();
		orderStateList.add(OrderStateEnum.AUDITING.getValue());
		orderStateList.add(OrderStateEnum.AUDITED_PASS.getValue());
		orderStateList.add(OrderStateEnum.NOMAL.getValue());
		RentService.setOrderStateList(orderStateList);

		StartHelper.initTable();
		AccountStartHelper.initTable();
		LoginStartHelper.initTable();
		OrderStartHelper.initTable();
		PayStartHelper.initTable();
		SettingStartHelper.initTable();
		RentStartHelper.initTable();

		handler = new Handler();
		handler.postDelayed(openNextScreen,2000);
	}

	private Handler handler;

	/**
	 * Removing the pending runnable keeps a splash that is closed within the 2 seconds from still
	 * launching the next screen.
	 */
	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(openNextScreen);
		}
		super.onDestroy();
	}

	Runnable openNextScreen = new Runnable() {
		@Override
		public void run() {
			// A stored 1 means the guide was already shown; any other value saves 1 and opens
			// AppGuide, so the guide appears only on the first launch.
			int guideShown = getIntDataFromSharePreferences("firstOpen","isFirst");
			if (guideShown == 1) {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, MainActivity_.class);
				startActivity(intent);
				finish();
			}else{
				saveDataToSharePreferences("firstOpen","isFirst",1);
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, AppGuide.class);
				startActivity(intent);
				finish();
			}
		}
	};
}
