/*
 * Gesture-lock screen that makes the current account redraw its stored pattern before going on. A
 * correct pattern clears the lock flag and closes this screen. Too many wrong tries, or the forget
 * link, remove the saved login and gesture entries and open login; choosing another account
 * removes only the login entry. When login returns RESULT_OK the main screen opens and this one
 * closes, and back exits the app.
 */
package com.caltetix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.login.LoginActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.GestureLockUtil;
import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.views.GestureLockViewGroup;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ScreenUnlockActivity extends BaseActivity {

    /**
     * Request code for login, checked in onActivityResult before opening the main screen.
     */
    private static final int REQUEST_CODE_TO_MAINACTIVITY = 4987;
    @ViewById
    GestureLockViewGroup gestureLockViewGroup;
    @ViewById
    TextView forgetGestureLock, checkResultContent, accountNameContent, otherAccountLogin;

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

    @Override
    protected void initHeadView() {

    }

    @Override
    protected void doBackwardAction() {
        AppManager.getAppManager().exitApp(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        setContentView(R.layout.activity_screen_unlock);

        accountNameContent.setText(SharedPreferencesUtil.getCurrLoginCode());
        // The grid is two thirds of the screen width; a 720 px screen gives 480 px.
        gestureLockViewGroup.getLayoutParams().width = PhoneUtil.getScreenWidth(this) * 2 / 3;
        // The stored pattern becomes the answer the view group compares each drawn gesture
        // against.
        gestureLockViewGroup.setAnswer(GestureLockUtil.getGestureLock());
        gestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

            @Override
            public void onUnmatchedExceedBoundary() {
                // Called by the view group once wrong attempts pass its limit; the account data is
                // then cleared as if the pattern were forgotten.
                showBottomToast("账户已锁定,请重新登录");
                deleteAccountInfo();
            }

            @Override
            public void onGestureEvent(boolean matched) {
                if (matched) {
                    checkResultContent.setVisibility(View.GONE);
                    // Clearing the lock flag before finishing lets the app continue without asking
                    // again.
                    GestureLockUtil.setLock(false);
                    AppManager.getAppManager().finishActivity(ScreenUnlockActivity_.class);
                } else {
                    YoYo.with(Techniques.Shake).duration(1200).playOn(checkResultContent);
                    // The message shows the try count the view group reports after this attempt.
                    checkResultContent.setText("密码错误，还可以再输入" + (gestureLockViewGroup.getTryTimes()) + "次");
                    checkResultContent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBlockSelected(int cId) {

            }

            @Override
            public void drawGestureLockComplete() {

            }

        });
    }

    /**
     * Refreshes home data, removes the login_wap and gesture_lock entries, opens login for a
     * result, then calls finishUpActivity.
     */
    private void deleteAccountInfo() {
        RefreshHomeData();
        SharedPreferencesUtil.deleteDataFromSharePreferences("login_wap");
        SharedPreferencesUtil.deleteDataFromSharePreferences("gesture_lock");
        startActivityForResult(LoginActivity_.class, null, REQUEST_CODE_TO_MAINACTIVITY);
        AppManager.getAppManager().finishUpActivity();
    }

    @Click(R.id.forgetGestureLock)
    void clickForgetGestureLock() {
        deleteAccountInfo();
    }

    @Click(R.id.otherAccountLogin)
    void clickOtherAccountLogin() {
        // Same steps as deleteAccountInfo except that the gesture_lock entry is kept.
        RefreshHomeData();
        SharedPreferencesUtil.deleteDataFromSharePreferences("login_wap");
        startActivityForResult(LoginActivity_.class, null, REQUEST_CODE_TO_MAINACTIVITY);
        AppManager.getAppManager().finishUpActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from login opens the main screen and closes this one; other
        // results leave it open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TO_MAINACTIVITY) {
                startActivity(MainActivity_.class, null);
                AppManager.getAppManager().finishActivity(ScreenUnlockActivity_.class);
            }
        }
    }

}
