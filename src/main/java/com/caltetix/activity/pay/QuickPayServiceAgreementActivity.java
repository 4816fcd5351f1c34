/*
 * Shows the quick-pay service agreement layout, with its header title taken from a string
 * resource.
 */
package com.caltetix.activity.pay;

import android.os.Bundle;

import com.caltetix.activity.BaseActivity;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class QuickPayServiceAgreementActivity extends BaseActivity {
	
	/**
	 * AndroidAnnotations injects this before the body of onCreate runs, so onCreate can use it.
	 */
	@StringRes(R.string.service_agreement)
	String header;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_pay_service_agreement);
		setHeaderTitle(header);
	}
}
