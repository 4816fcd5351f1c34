/*
 * Pressing drawGestureButton starts GestureLockSetting2Activity for a result under
 * REQUEST_CODE_DRAW_GESTURE. When it returns RESULT_OK, this screen finishes itself through
 * AppManager, and any other result leaves it open. Back, by key or by header, also finishes the
 * screen through AppManager, which registers it in onCreate. MobclickAgent is told of each resume
 * and pause.
 */
package com.caltetix.activitys.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * The start of setting the gesture lock: the pattern is drawn and then drawn again to confirm it
 * on GestureLockSetting2Activity; this screen closes once it is set.
 */
@EActivity
public class GestureLockSetting1Activity extends BaseActivity {
    /**
     * Identifies this screen's request in onActivityResult; results under any other code are
     * ignored.
     */
    private static final int REQUEST_CODE_DRAW_GESTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_gesture_lock_setting1);
        // Follows setContentView, so findHeadView can find the header in the inflated layout.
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
        setCenterTitle(getString(R.string.gesture_setting));
        hideRightView();
    }

    @Click(R.id.drawGestureButton)
    void drawGesture() {
        startActivityForResult(GestureLockSetting2Activity_.class, null, REQUEST_CODE_DRAW_GESTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a drawing left with back returns RESULT_CANCELED and keeps this
        // screen open.
        if (requestCode == REQUEST_CODE_DRAW_GESTURE && resultCode == RESULT_OK) {
            doBackwardAction();
        }
    }

    @Override
    protected void doBackwardAction() {
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
