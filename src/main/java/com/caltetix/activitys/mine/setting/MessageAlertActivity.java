/*
 * Shows message-alert settings, where the user picks how many days in advance alerts fire. Tapping
 * the day-count row opens AlertDayCountSettingDialog, seeded with the current dayCount. Confirming
 * in the dialog stores the zero-based count and shows it plus one, in days. The dialog opens only
 * while isOpenAlerPayrentMsg is false.
 */
package com.caltetix.activitys.mine.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.listener.AlertDayCountSettingConfirmListener;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;
import com.caltetix.views.UISwitchButton;
import com.caltetix.views.dialog.AlertDayCountSettingDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 消息提醒
 *
 */
@EActivity
public class MessageAlertActivity extends BaseActivity {
	
	private static final String TAG = "MessageAlertActivity";
	@ViewById
	UISwitchButton advanceFiveDaySlideButton;
	@ViewById
	UISwitchButton systemSlideButton;
	@ViewById
	TextView alertDayCountContent;
	@ViewById
    RelativeLayout systemMessagePicker;
	
	/**
	 * This gates the day-count dialog; it starts as false, so the dialog can open.
	 */
	private boolean isOpenAlerPayrentMsg = false;
	
	/**
	 * The dialog calls this on confirm, and it keeps dayCount and the displayed text in step.
	 */
	private AlertDayCountSettingConfirmListener dayCountSettingConfirmListener = new AlertDayCountSettingConfirmListener() {
		
		@Override
		public void onConfirm(int count) {
			dayCount = count;
			// The count is zero-based, so a confirmed 0 shows "1天" and 2 shows "3天".
			alertDayCountContent.setText((count + 1) + "天");
		}
	};
	
	/**
	 * Passed to the dialog on every open and replaced by each confirmed count; wheel position 4
	 * is the five days the screen starts with.
	 */
	private int dayCount = 4;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        initView();
        AppManager.getAppManager().addActivity(this);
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
    
    private void initView(){
    	setContentView(R.layout.activity_message_alert);
    	initHeadView();
    	
    }
    
    @Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle(getString(R.string.message_setting));
		hideRightView();
	}
    
    @Click(R.id.linearLayout2)
    void alertTimeSettingPick() {
		if (!isOpenAlerPayrentMsg) {
			// The dialog opens at the last confirmed position, which is 4 until the user confirms
			// another.
			AlertDayCountSettingDialog dayCountSettingDialog = new AlertDayCountSettingDialog(this, dayCountSettingConfirmListener, dayCount);
			dayCountSettingDialog.show();
		}
    }
    
    @Click(R.id.advanceFiveDaySlideButton)
	void clickAdvanceFiveDaySlideButton(){
    }
	
	@Click(R.id.leftView)
 	void goBackOnClick() {
 		this.doBackwardAction();
 	}

 	@Override
 	protected void doBackwardAction() {
 		AppManager.getAppManager().finishActivity(this);
 	}

 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// The back key finishes the activity through AppManager before super handles the event.
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			this.doBackwardAction();
 		}
 		return super.onKeyDown(keyCode, event);
 	}
}
