/*
 * Shows the bound mobile number and lets the user start unbinding it. The number comes from
 * MyInfoSettingActivity's INIT_PARAM_MOBILE extra and is formatted by StringUtil.getMobileString
 * for display. The change button opens the unbind screen for a result. A RESULT_OK reply closes
 * this screen too, returning to the profile screen, which reloads on resume.
 */
package com.caltetix.activitys.mine.myInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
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
 * 管理绑定手机
 */
@EActivity
public class PhoneActivity extends BaseActivity
{
    private static final String TAG = "PhoneActivity";
    @ViewById
    TextView phoneContent;
    @ViewById
    Button changePhoneNumButton;
    /**
     * The raw number as received; the unformatted value is forwarded to the unbind screen under
     * "phoneNum".
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        initView();
        phoneNum = getIntent().getStringExtra(MyInfoSettingActivity.INIT_PARAM_MOBILE);
        phoneContent.setText(StringUtil.getMobileString(phoneNum));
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
        setContentView(R.layout.activity_phone);
        initHeadView();
    }

    @Override
    protected void initHeadView()
    {
        findHeadView();
        setCenterTitle(getString(R.string.binding_phone));
    }

    @Click(2131493349)
    void clickChangePhoneNum()
    {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNum",phoneNum);
        // Started for a result so that a completed unbind can close this screen as well.
        startActivityForResult(UnbindPhoneActivity_.class,bundle,REQUEST_CODE_SUCCESS_UNBIND_PHONE);
    }

    /**
     * Matched in onActivityResult; any other code, or a result other than RESULT_OK, leaves this
     * screen open.
     */
    private static final int REQUEST_CODE_SUCCESS_UNBIND_PHONE = 211;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_SUCCESS_UNBIND_PHONE:
                    doBackwardAction();
                    break;
            }
        }
    }

    @Click(2131493606)
    void doBack()
    {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction()
    {
        // Nothing is queued here, so finishing needs no request cancel.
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
