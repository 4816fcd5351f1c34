/*
 * Handles a gesture drawn on GestureLockViewGroup during gesture-lock setup. The view reports its
 * events through a listener that is registered in initView. When a drawing completes, the title
 * changes to a confirm prompt. When a gesture matches, the screen shows the success icon and text,
 * saves the pattern through the view, and sets RESULT_OK. A mismatch hides the icon and shows the
 * failure text. Leaving the screen always goes through AppManager.
 */
package com.caltetix.activitys.mine.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.views.GestureLockViewGroup;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class GestureLockSetting2Activity extends BaseActivity {

	@ViewById
	ImageView checkSuccessIcon;
	@ViewById
	TextView gestureTitleContent;						//手势绘制区域标题
	@ViewById
	TextView checkResultContent;						//手势绘制结果文本
	@ViewById
	GestureLockViewGroup gestureLockViewGroup;	//手势绘制区域
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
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
		setContentView(R.layout.activity_gesture_lock_setting2);
		initHeadView();
		// The listener is attached after setContentView, once the @ViewById fields are injected.
		gestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
			
			@Override
			public void onUnmatchedExceedBoundary() {
				// When the view reports that the unmatched boundary was exceeded, the handler
				// calls back into the view with 5.
				gestureLockViewGroup.setUnMatchExceedBoundary(5);
			}
			
			@Override
			public void onGestureEvent(boolean matched) {
				// The result line is made visible for both outcomes; only its text and the icon
				// differ.
				checkResultContent.setVisibility(View.VISIBLE);
				if(matched) {
					checkSuccessIcon.setVisibility(View.VISIBLE);
					checkResultContent.setText(getString(R.string.draw_success_gesture));
                    // The pattern is saved only on a match, and the screen stays open after
                    // saving.
                    gestureLockViewGroup.saveGestureLockPwd();
					showBottomToast("手势密码设置成功");
					// RESULT_OK is set without finishing, so the caller sees it when the user
					// leaves.
					setResult(RESULT_OK);
				} else {
					checkSuccessIcon.setVisibility(View.GONE);
					checkResultContent.setText(getString(R.string.draw_fail_gesture));
				}
			}
			
			@Override
			public void onBlockSelected(int cId) {
			}

			@Override
			public void drawGestureLockComplete() {
				// After any completed drawing, the title switches to the confirm prompt in orange.
				gestureTitleContent.setText(getString(R.string.confirm_gesture_img));
				gestureTitleContent.setTextColor(getResources().getColor(R.color.orange));
			};
		});
	}
	
	@Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle(getString(R.string.gesture_setting));
	}
	
	@Click(R.id.leftView)
	void doBackward(){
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
