/*
 * Shows a static lease-description screen, opened from the house contract screen, with a title bar
 * and a back action that finishes it through AppManager.
 */
package com.caltetix.activitys.payrent;

import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity
public class LeaseDescriptionActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lease_description);
		initHeadView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void initHeadView() {
		findHeadView();
		// The title is set in code here rather than taken from a string resource.
		setCenterTitle("租约说明");
	}

	@Click(R.id.back)
	void onClickBack() {
		doBackwardAction();
	}

	@Override
	protected void doBackwardAction() {
		AppManager.getAppManager().finishActivity(this);
	}
	
    /**
     * The back key goes through doBackwardAction, so it finishes the screen the same way the back
     * button does, and then default handling runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
