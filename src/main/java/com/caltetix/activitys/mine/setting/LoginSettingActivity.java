/*
 * Shows login settings: a gesture-lock switch, a reset-password row and a login-notice row. The
 * switch listener writes the gesture-lock flag through GestureLockUtil. Turning the switch on when
 * no gesture is stored opens GestureLockSetting1Activity_. On return, onResume turns the flag and
 * switch back off if setup saved no gesture. initView hides the reset row for third-party logins
 * and checks the switch when the flag is already on.
 */
package com.caltetix.activitys.mine.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.login.RetrievePasswordActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.GestureLockUtil;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.views.UISwitchButton;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LoginSettingActivity extends BaseActivity {

    private static final String TAG = "LoginSettingActivity";
    @ViewById
    UISwitchButton gestureButton;
    @ViewById
    UISwitchButton loginNoticeButton;
    @ViewById
    RelativeLayout gestureLoginPicker;
    @ViewById
    RelativeLayout resetPasswordPicker;
    @ViewById
    RelativeLayout loginNoticePicker;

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
        // Suppose the switch was turned on and setup was left without saving. Then the flag is
        // true but no gesture exists, so both the flag and the switch are reset to off.
        if (GestureLockUtil.getIsOpenGestureLock() && !GestureLockUtil.hasSettingGestureLock()) {
            GestureLockUtil.setOpenGestureLock(false);
            gestureButton.setChecked(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        setContentView(R.layout.activity_login_setting);
        initHeadView();
        // The listener is attached before setChecked below, so the flag and switch state are set
        // up together.
        gestureButton.setSwitchButtonListener(switchButtonListener);

        // The reset-password row is removed for third-party logins; otherwise it stays as the
        // layout defines it.
        if (SharedPreferencesUtil.isThirdPartyLogin()) {
            resetPasswordPicker.setVisibility(View.GONE);
        }

        // The switch is only turned on here; when the flag is false, it keeps its state from the
        // layout.
        if (GestureLockUtil.getIsOpenGestureLock()) {
            gestureButton.setChecked(true);
        }
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        hideRightView();
        setCenterTitle(getString(R.string.login_setting));
    }

    @Click(R.id.resetPasswordPicker)
    void resetPasswordPick() {
        // Opens the password-retrieval screen with no extras.
        startActivity(RetrievePasswordActivity_.class, null);
    }

    @Click(R.id.gestureLoginPicker)
    void gestureLoginPick() {
    }

    @Click(R.id.gestureButton)
    void clickGestureButton() {
    }

    private UISwitchButton.switchButtonListener switchButtonListener = new UISwitchButton.switchButtonListener() {
        @Override
        public void offButton() {
            // Turning the switch off only clears the flag; any stored gesture is left in place.
            GestureLockUtil.setOpenGestureLock(false);
        }

        @Override
        public void onButton() {
            // The flag is set before setup opens, and onResume clears it again if no gesture is
            // saved by the time the user returns.
            GestureLockUtil.setOpenGestureLock(true);
            if (!GestureLockUtil.hasSettingGestureLock()) {
                startActivity(GestureLockSetting1Activity_.class, null);
            }
        }
    };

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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the activity through AppManager before super handles the
            // event.
            this.doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
