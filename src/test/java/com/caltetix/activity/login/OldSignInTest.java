/*
 * Drives the old sign-in screens under Robolectric and checks each outcome against the server's
 * store. It covers registration by SMS code followed by the rent-reminder setup and a password
 * sign-in, a refused code with an unknown account, a first imageButtonQQ sign-in, password
 * recovery in three steps, and activation of a partner account. Each next screen is built from the
 * Intent the previous one started, so control passes between activities with the extras the app
 * itself set. The private helpers fill fields, read the "login_wap" preferences, and wait for a
 * started activity or a newly shown dialog before pressing its buttons.
 */
package com.caltetix.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.caltetix.ServerTestCase;
import com.caltetix.server.OldAccountPaths;
import com.caltetix.server.OldAccounts;
import com.caltetix.server.User;
import com.caltetix.wap.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old generation's sign-in screens against the stand-in server: register, sign in (password
 * and QQ), forgotten password and account activation.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSignInTest extends ServerTestCase {

    @Test
    public void registerWithTheCodeThenSignIn() throws Exception {
        // Step two is built below from the Intent step one started rather than a fresh one, so it
        // receives whatever extras step one put there.
        Registe1Activity step1 = Robolectric.buildActivity(Registe1Activity_.class).setup().get();
        type(step1, R.id.editTextMobile, "13800000001");
        Intent toStep2 = confirmAndGo(step1, R.id.buttonRegiste2);
        Registe2Activity step2 = Robolectric.buildActivity(Registe2Activity_.class, toStep2).setup().get();
        // The code is read back from the server's record instead of typed as a constant, so the
        // test does not depend on how codes are generated.
        type(step2, R.id.editTextVerifyCode, server.lastCode("13800000001"));
        type(step2, R.id.editTextPassword, "secret1");
        step2.findViewById(R.id.buttonRegiste).performClick();
        // The register click came just before, so the success dialog is expected to appear after
        // okAndGo records the latest one; its OK leads to the registered page.
        Intent done = okAndGo(step2);
        assertEquals(RegisterSuccessActivity_.class.getName(), done.getComponent().getClassName());
        User user = server.store.userByMobile("13800000001");
        // Registration also signs the user in on the phone: the saved userId must be the id the
        // server gave the new account.
        assertEquals(String.valueOf(user.id), prefs(step2).getString("userId", null));

        // Registered, the user sets the rent reminder.
        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity_.class, done).setup().get();
        // Choosing the reminder starts the settings screen; its Intent is taken from the shadow so
        // the screen gets the same extras.
        success.findViewById(R.id.remindMeNextTime).performClick();
        Intent toRemind = shadowOf(success).getNextStartedActivity();
        PayRemindSettingActivity remind = Robolectric.buildActivity(PayRemindSettingActivity_.class, toRemind).setup().get();
        // The date dialog is confirmed with its preset day; the check below compares the server's
        // date with the text shown rather than with a fixed day.
        remind.findViewById(R.id.btn_choose_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        type(remind, R.id.edit_text_tel, "13900000001");
        remind.findViewById(R.id.btn_submit).performClick();
        // A non-null OK button in the latest dialog shows that the result dialog has replaced the
        // date picker.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        // The alert is looked up by this user's id, so a reminder stored under another account
        // fails the check.
        OldAccounts.Alert alert = OldAccounts.of(server.store).alerts.get(user.id);
        assertEquals("13900000001", alert.mobile);
        // The screen shows only the day while the server's date carries a time of midnight, hence
        // the appended 00:00:00 before comparing.
        assertEquals(((TextView) remind.findViewById(R.id.text_view_remind_date)).getText() + " 00:00:00",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(alert.date));

        // Clearing the preferences signs the phone out, so the sign-in below starts with no saved
        // user.
        prefs(step2).edit().clear().commit();
        LoginActivity login = signIn("13800000001");
        // A successful sign-in finishes the screen, which is one of the two conditions signIn
        // waits on.
        assertTrue(login.isFinishing());
        // substring(4) drops the first four characters of the saved "wap" value; the rest must map
        // to the very same User object in the store.
        assertSame(user, server.store.sessionUser(prefs(login).getString("wap", "").substring(4)));
    }

    @Test
    public void aWrongCodeAndAnUnknownAccountAreRefusedWithTheServersMessage() throws Exception {
        // Step two is opened directly with just the mobile extra, and the store sends the code
        // itself, so step one is skipped.
        Intent intent = new Intent().putExtra("mobile", "13800000002");
        server.store.sendCode("13800000002", "old-sms");
        Registe2Activity step2 = Robolectric.buildActivity(Registe2Activity_.class, intent).setup().get();
        // Picks a code that surely differs from the real one: if the real code is 123456, 654321
        // is typed instead.
        type(step2, R.id.editTextVerifyCode, "123456".equals(server.lastCode("13800000002")) ? "654321" : "123456");
        type(step2, R.id.editTextPassword, "secret1");
        step2.findViewById(R.id.buttonRegiste).performClick();
        // The server's refusal reaches the user as a toast, and no account may exist for the
        // number afterwards.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, server.store.userByMobile("13800000002"));
        // The resend view sends a new code and stays locked while it counts down.
        View resend = step2.findViewById(R.id.relativeLayoutRegetVc);
        // Kept so the wait below ends only on a dialog opened by the resend.
        Dialog before = ShadowDialog.getLatestDialog();
        resend.performClick();
        // Checked right after the click, before any wait, so the view must be locked at once.
        assertFalse(resend.isClickable());
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("验证码已发送", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewMobile)).getText());

        // A login name the store never registered; the refusal must leave no userId saved.
        LoginActivity login = signIn("nobody123");
        waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, prefs(login).getString("userId", null));
    }

    @Test
    public void aFirstQqSignInOpensTheRegisteredPage() throws Exception {
        // No user is set up first, so the account the click creates is meant to be the store's
        // only one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.imageButtonQQ).performClick();
        Intent next = waitForStart(login);
        assertEquals(RegisterSuccessActivity_.class.getName(), next.getComponent().getClassName());
        // The first user in the store is taken as the one the click created, which holds while no
        // other user exists in this test.
        User qq = server.store.users.values().iterator().next();
        assertEquals(User.FROM_QQ, qq.userFrom);
        // The third-party flag is saved as the string "true", not as a boolean.
        assertEquals("true", prefs(login).getString("third_login", null));
    }

    @Test
    public void recoverThePasswordThenSignIn() throws Exception {
        // The account starts with password "old", so the check after the reset can tell that it
        // was replaced.
        User user = server.store.register("13800000003", "old");
        GetPwd1Activity step1 = Robolectric.buildActivity(GetPwd1Activity_.class).setup().get();
        type(step1, R.id.editTextLoginCode, "13800000003");
        step1.findViewById(R.id.buttonNext).performClick();
        Intent toStep2 = waitForStart(step1);
        GetPwd2Activity step2 = Robolectric.buildActivity(GetPwd2Activity_.class, toStep2).setup().get();
        type(step2, R.id.editTextVerifyCode, server.lastCode("13800000003"));
        step2.findViewById(R.id.buttonVerify).performClick();
        Intent toStep3 = waitForStart(step2);
        SetPwdActivity step3 = Robolectric.buildActivity(SetPwdActivity_.class, toStep3).setup().get();
        type(step3, R.id.editTextNewPwd, "secret2");
        type(step3, R.id.editTextNewPwd2, "secret2");
        step3.findViewById(R.id.buttonSubmitSetPwd).performClick();
        // Saving the new password shows a success dialog whose OK returns to the sign-in screen.
        assertEquals(LoginActivity_.class.getName(), okAndGo(step3).getComponent().getClassName());
        // Only that the stored password is no longer "old" is checked; its new form is not
        // compared.
        assertNotEquals("old", user.password);

        LoginActivity login = signIn("13800000003");
        // The saved userId shows the sign-in completed for this same account.
        assertEquals(String.valueOf(user.id), prefs(login).getString("userId", null));
    }

    @Test
    public void aPartnerAccountIsActivatedWithTheCode() throws Exception {
        // A user added straight to the store, marked as coming from a partner and given the mobile
        // typed below, is the account waiting to be activated.
        User partner = server.store.addUser();
        partner.userFrom = OldAccountPaths.FROM_PARTNER;
        partner.mobile = "13800000004";
        Active51User1Activity step1 = Robolectric.buildActivity(Active51User1Activity_.class).setup().get();
        type(step1, R.id.editTextMobile, "13800000004");
        Intent toStep2 = confirmAndGo(step1, R.id.buttonNext);
        Active51User2Activity step2 = Robolectric.buildActivity(Active51User2Activity_.class, toStep2).setup().get();
        type(step2, R.id.editTextVerifyCode, server.lastCode("13800000004"));
        type(step2, R.id.editTextPassword, "secret3");
        step2.findViewById(R.id.buttonActive51user).performClick();
        assertEquals(LoginActivity_.class.getName(), okAndGo(step2).getComponent().getClassName());
        // Activation turns the partner account into a site account, reachable by its mobile as
        // login.
        assertEquals(User.FROM_SITE, partner.userFrom);
        assertSame(partner, server.store.userByLogin("13800000004"));

        // Activated once, the account is no longer waiting.
        Active51User1Activity again = Robolectric.buildActivity(Active51User1Activity_.class).setup().get();
        // A different number with no account waiting; the confirm dialog is still shown and
        // pressed before the server refuses.
        type(again, R.id.editTextMobile, "13800000005");
        again.findViewById(R.id.buttonNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> "该手机号没有待激活的账号".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in on the old sign-in screen and waits for the server's answer. */
    private LoginActivity signIn(String loginCode) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.editTextLoginCode, loginCode);
        type(login, R.id.editTextPassword, "secret9");
        // The toast shown before the click is remembered, so the wait ends when the screen
        // finishes (success) or a toast other than this one is the latest (refusal).
        String toast = ShadowToast.getTextOfLatestToast();
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != toast);
        return login;
    }

    /**
     * Sets the text in one call; text watchers still run, but no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * All the sign-in state these tests read lives in the "login_wap" preferences file; mode 0 is
     * MODE_PRIVATE.
     */
    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("login_wap", 0);
    }

    /**
     * Peeks first so the wait does not consume the Intent, then takes it off the shadow's queue; a
     * later call returns the next one started.
     */
    private Intent waitForStart(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Clicks, confirms the number the code goes to, and returns the screen opened next. */
    private Intent confirmAndGo(Activity a, int id) throws Exception {
        // Recorded before the click so the wait ends only on a dialog the click opened.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // The positive button confirms the number; the next screen's start is then awaited.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        return waitForStart(a);
    }

    /** Waits for the success dialog, presses OK and returns the screen opened next. */
    private Intent okAndGo(Activity a) throws Exception {
        // Unlike confirmAndGo there is no click here: the caller already pressed the button, and
        // the dialog latest at this moment is the one to wait past.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        return waitForStart(a);
    }
}
