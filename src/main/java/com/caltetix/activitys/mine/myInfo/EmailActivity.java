/*
 * Shows the bound email address, read from the "email" intent extra, in a text view under a fixed
 * title. Both the on-screen back button and the hardware back key finish the screen through
 * AppManager.
 */
package com.caltetix.activitys.mine.myInfo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class EmailActivity extends BaseActivity {
    private static final String TAG = "EmailActivity";
    @ViewById
    TextView emailContent;
    private String email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        // initView must run first, because emailContent is bound only after setContentView.
        initView();
        email=getIntent().getStringExtra("email");
        emailContent.setText(email);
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

    /**
     * 初始化界面
     */
    private void initView() {
        setContentView(R.layout.activity_email);
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.binding_email));
    }
    //带后退的"返回键"
    @Click(R.id.back_button)
    void doBack() {
        doBackwardAction();
    }

    /**
     * 返回上一个页面的方法.
     */
    @Override
    protected void doBackwardAction() {
        // No requests are queued here, so there is nothing to cancel before finishing.
        AppManager.getAppManager().finishActivity(this);
    }

    //复写物理按键中的"返回键"
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen the same way the on-screen button does.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            doBackwardAction();
        // The event is still passed to the superclass afterwards.
        return super.onKeyDown(keyCode, event);
    }
}
