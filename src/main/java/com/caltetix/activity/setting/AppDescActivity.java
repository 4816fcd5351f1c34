/*
 * Shows the app description screen: it loads its layout, registers itself with the ExitApplication
 * singleton and sets the header from an injected string resource.
 */
package com.caltetix.activity.setting;

import android.os.Bundle;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class AppDescActivity extends BaseActivity {
	@StringRes(R.string.desc)
	String strDesc;
	
	private static final String TAG = "AppDescActivity";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_desc);
		ExitApplication.getInstance().addActivity(this);
		// strDesc is already filled in here, because AndroidAnnotations injects resource fields
		// before the body of the annotated onCreate runs.
		setHeaderTitle(strDesc);
	}
}
