/*
 * Drives the settings screens: turning on the gesture lock and drawing its pattern, the unlock
 * screen that follows the screen turning off, the feedback form, and signing out. Gestures reach
 * GestureLockViewGroup as synthetic touch events from draw, which lays the pad out at a fixed size
 * so point indices map to fixed cell centres. Each screen started by another is built from the
 * intent that started it, and its class is checked before the test drives it. Gesture state is
 * read back through GestureLockUtil, and sign-in state through SharedPreferencesUtil.
 */
package com.caltetix.activitys.mine.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltetix.ServerTestCase;
import com.caltetix.activitys.ScreenUnlockActivity;
import com.caltetix.activitys.ScreenUnlockActivity_;
import com.caltetix.activitys.login.LoginActivity_;
import com.caltetix.activitys.mine.MeActivity;
import com.caltetix.activitys.mine.MeActivity_;
import com.caltetix.mars.GestureLockUtil;
import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.server.MineState;
import com.caltetix.server.User;
import com.caltetix.views.GestureLockViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: the gesture lock from setting it to unlocking with it, feedback, and signing out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestCase {

    /**
     * Reads a TextView's text as a String.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Takes the next started intent off the queue, so a later call sees the one after it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Draws through these points of the 3x3 pad as a finger would. */
    private static void draw(GestureLockViewGroup pad, int... points) {
        // A 300-pixel square gives cells of 100 pixels each.
        int side = 300;
        // Measuring and laying out by hand gives the pad real cell positions, which the touch
        // events need.
        pad.measure(View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, side, side);
        long down = SystemClock.uptimeMillis();
        // Point n sits at column n % 3 and row n / 3. Point 4 is column 1, row 1, so its centre is
        // (150, 150), and point 8 is at (250, 250).
        for (int n = 0; n < points.length; n++) {
            // The first point presses and the rest move across, all sharing one down time, with
            // event times one millisecond apart.
            int action = n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = side / 3f * (points[n] % 3 + 0.5f);
            float y = side / 3f * (points[n] / 3 + 0.5f);
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + n, action, x, y, 0));
            // Lifting at the last point ends the gesture; the checks after each draw rely on this.
            if (n == points.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(down, down + n, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void aGestureSetTwiceLocksTheAppAndOnlyItUnlocks() throws Exception {
        signedIn("13800000021");
        ActivityController<LoginSettingActivity_> loginSetting = Robolectric.buildActivity(LoginSettingActivity_.class).setup();
        // Switching the gesture button on sets the open flag and starts the first setting screen.
        loginSetting.get().findViewById(R.id.gestureButton).performClick();
        assertTrue(GestureLockUtil.getIsOpenGestureLock());
        GestureLockSetting1Activity setting1 = started(loginSetting.get(), GestureLockSetting1Activity_.class);
        setting1.findViewById(R.id.drawGestureButton).performClick();
        // The intent is peeked rather than taken, so started() below still finds it, and it is
        // kept for handing back the result.
        Intent drawing = shadowOf(setting1).peekNextStartedActivity();
        GestureLockSetting2Activity setting2 = started(setting1, GestureLockSetting2Activity_.class);
        GestureLockViewGroup pad = (GestureLockViewGroup) setting2.findViewById(R.id.gestureLockViewGroup);
        draw(pad, 0, 4, 8);
        // The first draw only asks for the pattern again.
        assertEquals("请再次绘制手势密码", text(setting2, R.id.gestureTitleContent));
        draw(pad, 0, 4, 6);
        // A different second draw is refused, and nothing is saved.
        assertEquals("两次绘制不一致，请重新绘制", text(setting2, R.id.checkResultContent));
        assertFalse(GestureLockUtil.hasSettingGestureLock());
        // Drawing the first pattern again saves it, so the mismatch kept the first draw to compare
        // with. The pattern is stored as its point indices joined by commas.
        draw(pad, 0, 4, 8);
        assertEquals("0,4,8", GestureLockUtil.getGestureLock());
        assertEquals(Activity.RESULT_OK, shadowOf(setting2).getResultCode());
        // Delivers the second screen's OK result to the first, which then finishes.
        shadowOf(setting1).receiveResult(drawing, Activity.RESULT_OK, null);
        assertTrue(setting1.isFinishing());

        // The screen goes off; coming back to the app shows the unlock screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the main looper so the screen-off broadcast is handled before the app comes back.
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming after screen-off starts the unlock screen.
        loginSetting.pause().resume();
        ScreenUnlockActivity unlock = started(loginSetting.get(), ScreenUnlockActivity_.class);
        GestureLockViewGroup unlockPad = (GestureLockViewGroup) unlock.findViewById(R.id.gestureLockViewGroup);
        draw(unlockPad, 0, 1, 2);
        // One wrong pattern leaves 4 tries, and the app stays locked.
        assertEquals("密码错误，还可以再输入4次", text(unlock, R.id.checkResultContent));
        assertTrue(GestureLockUtil.isLock());
        assertFalse(unlock.isFinishing());
        // The saved pattern unlocks the app and closes the unlock screen.
        draw(unlockPad, 0, 4, 8);
        assertFalse(GestureLockUtil.isLock());
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void feedbackShorterThanTenCharactersIsRefusedAndAValidOneIsStored() throws Exception {
        User user = signedIn("13800000022");
        UserFeedBackActivity feedBack = Robolectric.buildActivity(UserFeedBackActivity_.class).setup().get();
        // This is the server's feedback list itself, so the wait below sees the entry when it
        // lands.
        List<MineState.Feedback> stored = MineState.of(server.store).feedback;
        ((EditText) feedBack.findViewById(R.id.opinionEditText)).setText("到账太慢了");
        // The five-character text is under the ten-character minimum and is refused by a toast.
        feedBack.findViewById(R.id.rightTextView).performClick();
        assertEquals("请输入10个字以上的反馈意见！", ShadowToast.getTextOfLatestToast());

        ((EditText) feedBack.findViewById(R.id.opinionEditText)).setText("希望支持更多银行的信用卡付房租");
        // The second text has 15 characters, so it is sent and stored with the user's id.
        feedBack.findViewById(R.id.rightTextView).performClick();
        waitFor(() -> !stored.isEmpty());
        assertEquals(user.idStr(), stored.get(0).userId);
        assertEquals("希望支持更多银行的信用卡付房租", stored.get(0).content);
        // A dialog follows the server's reply, so the wait requires it to be shown with its
        // confirm button in place.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        // Confirming the dialog closes the feedback screen.
        assertTrue(feedBack.isFinishing());
    }

    @Test
    public void signingOutForgetsTheUserAndOpensSignIn() throws Exception {
        signedIn("13800000023");
        MeActivity me = Robolectric.buildActivity(MeActivity_.class).setup().get();
        // The title bar's right image on the me screen opens settings.
        me.findViewById(R.id.rightImageView).performClick();
        SettingActivity setting = started(me, SettingActivity_.class);
        setting.findViewById(R.id.login_out_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Signing out asks for confirmation first.
        assertEquals("确定退出登录？", ((TextView) confirm.findViewById(R.id.centerMsg)).getText().toString());
        confirm.findViewById(R.id.confirmButton).performClick();
        // Confirming clears the sign-in and closes both the me and settings screens, and settings
        // starts the sign-in screen.
        assertFalse(SharedPreferencesUtil.isLogin());
        assertTrue(me.isFinishing());
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity_.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
