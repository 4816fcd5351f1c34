/*
 * Shows the about screen under a header titled from a string resource, and opens the protocol
 * screen or the app description screen when the matching button is tapped.
 */
package com.caltetix.activity.setting;

import android.content.Intent;
import android.os.Bundle;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class AboutUsActivity extends BaseActivity {
	@StringRes(R.string.about)
	String strAbout;

	private static final String TAG = "AboutUsActivity";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(strAbout);
	}
	
	@Click(R.id.buttonProtocol)
	void toProtocol(){
		// The intent names the underscore subclass, because AndroidAnnotations injects the
		// annotated fields and click handlers only in that subclass.
		Intent intent = new Intent(AboutUsActivity.this, ProtocolActivity_.class);
		startActivity(intent);
	}
	
	@Click(R.id.buttonDesc)
	void toAppDesc(){
		Intent intent = new Intent(AboutUsActivity.this, AppDescActivity_.class);
		startActivity(intent);
	}
}
