/*
 * Settings screen that builds its layout and title bar in onCreate and sends row taps to the
 * login-setting, message-alert and feedback screens. Logout and calling customer service each open
 * a two-button MiddleDialog, and the dialog's confirm listener does the actual work. The back
 * icon, the back key and the logout confirmation all end in doBackwardAction, which finishes this
 * screen through AppManager.
 */
package com.caltetix.activitys.mine.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.login.LoginActivity_;
import com.caltetix.activitys.mine.MeActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.views.dialog.MiddleDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";
    @ViewById
    ImageView customerServiceIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        initView();
        // Registered with AppManager, which doBackwardAction also uses to finish this screen.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired across the two lifecycle callbacks so each
        // visit to the screen is reported as a session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        // The layout is set first so the title-bar calls in initHeadView have views to work on.
        setContentView(R.layout.activity_setting);
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        hideRightView();
        setCenterTitle(getString(R.string.setting));
    }

    /**
     * Runs only after the user confirms logout. It removes the stored "login_wap" entry, closes
     * the MeActivity_ screen and starts the login screen before this screen finishes.
     */
    private MiddleDialog.OnConfirmButtonListener loginOutConfirmListener = new MiddleDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            RefreshHomeData();
            SharedPreferencesUtil.deleteDataFromSharePreferences("login_wap");
            AppManager.getAppManager().finishActivity(MeActivity_.class);
            startActivity(LoginActivity_.class, null);
            doBackwardAction();
        }
    };

    @Click(R.id.login_out_btn)
    void loginOutPick() {
        MiddleDialog.createTwoBtnDialog(this, "确定退出登录？", "确定", loginOutConfirmListener);
    }

    @Click(R.id.ll_login_setting)
    void loginSettingPicke() {
        startActivity(LoginSettingActivity_.class, null);
    }

    @Click(R.id.ll_message_alert)
    void messageAlertsPicke() {
        startActivity(MessageAlertActivity_.class, null);
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer. It needs the CALL_PHONE
     * permission, and without it startActivity throws a SecurityException.
     */
    private MiddleDialog.OnConfirmButtonListener onConfirmButtonListener = new MiddleDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
            startActivity(intent);
        }
    };

    @Click(R.id.rl_contact_customer_service)
    void contactCustomerService() {
        MiddleDialog.createTwoBtnDialog(this, "拨打客服热线：4000000000", "确定", onConfirmButtonListener);
    }

    @Click(R.id.ll_user_feed_back)
    void userFeedBackPick() {
        startActivity(UserFeedBackActivity_.class, null);
    }

    @Click(R.id.iv_title_bar_back)
    void goBackOnClick() {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction() {
        // Single exit path shared by the back icon, the back key and the logout listener.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes through doBackwardAction, and the event is then still passed to
        // the superclass, so the default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
