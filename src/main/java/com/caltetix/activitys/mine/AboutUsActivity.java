/*
 * Shows the app label with the installed version and opens the summary or user-agreement screen on
 * tap. The activity registers with AppManager on creation. Both the header back button and the
 * hardware back key leave through AppManager.
 */
package com.caltetix.activitys.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.PhoneUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AboutUsActivity extends BaseActivity {

	@ViewById
	TextView versionContent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getAppManager().addActivity(this);
		
		// initView calls setContentView, after which the @ViewById field versionContent is bound
		// and can be filled.
		initView();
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

	private void initView() {
		setContentView(R.layout.activity_about_us);
		initHeadView();
		versionContent.setText("安居通" + PhoneUtil.getVersion(this));
	}
	
	@Click(R.id.summary_pick)
	void summaryPick(){
		// A null bundle starts the target screen with no extras.
		startActivity(SummaryActivity_.class, null);
	}
	
	@Click(R.id.user_agreement_pick)
	void userAgreementPick(){
		startActivity(UserAgreementActivity_.class, null);
	}
	
	@Click(R.id.goback)
	void goBackOnClick(){
		doBackwardAction();
	}

	@Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle("关于我们");
		
	}

	@Override
	protected void doBackwardAction() {
		AppManager.getAppManager().finishActivity(this);
	}

	// 响应手机物理返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit as the header button; the key event still reaches the superclass afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			doBackwardAction();
		}
		return super.onKeyDown(keyCode, event);
	}

}
