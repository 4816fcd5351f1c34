/*
 * Read-only view of a verified identity, with no network access. The name and card number arrive
 * as Intent extras from MyInfoSettingActivity and are shown after StringUtil formatting.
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
import com.caltetix.marsbase.utils.StringUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 实名认证页面
 */
@EActivity
public class RealNameActivity extends BaseActivity
{
    private static final String TAG = "RealNameActivity";
    @ViewById
    TextView realNameContent;
    @ViewById
    TextView cardNumContent;
    /**
     * The initial empty strings are replaced in onCreate by the extras, and getStringExtra yields
     * null when an extra is absent.
     */
    private String realName = "";
    private String cardNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        initView();
        realName = getIntent().getStringExtra(MyInfoSettingActivity.INIT_PARAM_REAL_NAME);
        cardNum = getIntent().getStringExtra(MyInfoSettingActivity.INIT_PARAM_CARD_NUM);
        // Only the formatted forms are displayed; the raw values stay in the fields and nothing
        // else in this class reads them.
        realNameContent.setText(StringUtil.formalName(realName));
        cardNumContent.setText(StringUtil.getIdNoString(cardNum));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    private void initView()
    {
        setContentView(R.layout.activity_real_name);
        initHeadView();
    }

    @Override
    protected void initHeadView()
    {
        findHeadView();
        setCenterTitle(getString(R.string.real_name_verified));
    }

    @Click(2131493606)
    void doBack()
    {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction()
    {
        // Only finishes through AppManager; this screen queues no requests to cancel.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The back key finishes the same way as the title-bar back button; the event is still
            // passed on to the superclass.
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
