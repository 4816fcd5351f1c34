/*
 * Shows the user agreement under a titled header. onCreate sets the layout, registers the activity
 * with AppManager and sets the title. The header back view and the hardware back key both go
 * through doBackwardAction, which finishes the activity through AppManager. Resume and pause are
 * reported to MobclickAgent.
 */
package com.caltetix.activitys.login;

import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 用户协议
 */
@EActivity
public class ProtocolActivity extends BaseActivity {
    private static final String TAG = "ProtocolActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        AppManager.getAppManager().addActivity(this);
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

    @Click(R.id.back)
    void onBack() {
        doBackwardAction();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.protocol));
    }

    @Override
    protected void doBackwardAction() {
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity through AppManager first, and the event is then still
        // passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }

}
