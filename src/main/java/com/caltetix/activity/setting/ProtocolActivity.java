/*
 * Shows the protocol text screen: it loads its layout, registers with the ExitApplication
 * singleton and titles the header from the injected strProtocol resource.
 */
package com.caltetix.activity.setting;

import android.os.Bundle;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class ProtocolActivity extends BaseActivity {
	@StringRes(R.string.protocol)
	String strProtocol;
	
	private static final String TAG = "ProtocolActivity";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen is reached from the protocol button on the about screen.
		setContentView(R.layout.activity_old_protocol);
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(strProtocol);
	}
}
