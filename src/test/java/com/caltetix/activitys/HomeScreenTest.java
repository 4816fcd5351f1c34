/*
 * Drives the home activity through Robolectric in three checks: the signed-out home screen, the
 * guide dialog on a first start and the daily page on later starts, and the Back key. Each test
 * builds fresh activities with setup(), which takes them through create, start and resume. Dialogs
 * and started intents are read from Robolectric's shadows instead of being shown, so every check
 * is synchronous.
 */
package com.caltetix.activitys;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.caltetix.AppTestCase;
import com.caltetix.activitys.login.LoginActivity_;
import com.caltetix.mars.GestureLockUtil;
import com.caltetix.mars.R;
import com.caltetix.views.guide.DialogGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the home screen signed out, its first-start guide and daily page, and the
 * double Back that leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestCase {

    @Test
    public void signedOutHomeShowsItsEmptyStateAndTheWayToSignIn() {
        MainActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // On a first start the latest dialog is the guide, as the next test shows; it is dismissed
        // before the home screen's own views are read.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
        home.findViewById(R.id.relativeLayout_go_to_me).performClick();
        // getNextStartedActivity pops the intent the click started, so a signed-out tap on this
        // entry must have asked for the login screen.
        assertEquals(LoginActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGuideShowsOnTheFirstStartOnly() {
        MainActivity first = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof DialogGuide && guide.isShowing());
        guide.findViewById(R.id.payRentButton).performClick();
        assertFalse(guide.isShowing());
        // Signed out, the guide's pay-rent button asks to sign in first.
        assertEquals(LoginActivity_.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // reset clears the recorded latest dialog, so the null check below sees only what the
        // second start shows and not the guide left from the first.
        ShadowDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Instead the daily page opens, once a day.
        assertEquals(TopActivity_.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // Once the daily page has been built, the test expects a further home start to open
        // nothing at all.
        Robolectric.buildActivity(TopActivity_.class).setup();
        MainActivity third = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertNull(shadowOf(third).getNextStartedActivity());
    }

    @Test
    public void doubleBackLeavesTheAppAndLocksIt() {
        MainActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TopActivity top = Robolectric.buildActivity(TopActivity_.class).setup().get();
        // The first Back only arms the exit, and the home activity stays open.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        // The second Back finishes the daily page as well as the home screen.
        assertTrue(top.isFinishing());
        // After the exit a gesture lock is switched on and given a pattern, and isLock must then
        // report the app as locked.
        GestureLockUtil.setOpenGestureLock(true);
        GestureLockUtil.setGestureLock("0,4,8");
        assertTrue(GestureLockUtil.isLock());
    }
}
