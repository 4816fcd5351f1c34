/*
 * Runs each sign-in path through the real activities against the server set up by the test base
 * class: register, password sign-in, SMS quick sign-in, password reset, QQ sign-in and Weibo
 * sign-in. signInScreen starts from a signed-out home screen and builds the login activity from
 * the intent that home started; open, sendCode and waitForStart carry each test on from there. SMS
 * codes are read back from the server by mobile. Success is judged by SharedPreferencesUtil's
 * login state and current user id, and by the users held in server.store.
 */
package com.caltetix.activitys.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltetix.ServerTestCase;
import com.caltetix.activitys.MainActivity_;
import com.caltetix.activitys.mine.myInfo.BindPhoneActivity_;
import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs of the new generation, each from the home screen's sign-in entry through the
 * real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTestCase {

    @Test
    public void registerWithTheCodeSentThenSignInWithIt() throws Exception {
        Activity register = open(signInScreen(), R.id.rightTextView, RegisterActivity_.class);
        type(register, R.id.phoneNumEditText, "13800000001");
        sendCode(register, "13800000001");
        // lastCode is the code the server sent to this mobile, so the test types what the user
        // would read in the SMS.
        type(register, R.id.verificationCodeEditText, server.lastCode("13800000001"));
        type(register, R.id.passwordEditText, "abc_123");
        register.findViewById(R.id.registerButton).performClick();
        // Registering also signs the user in, and the stored current id must be that of the new
        // server user.
        waitFor(() -> SharedPreferencesUtil.isLogin());
        User user = server.store.userByMobile("13800000001");
        assertEquals(user.id, SharedPreferencesUtil.getCurrentUserId());
        assertTrue(register.isFinishing());

        // Signed out again, the new account signs in with its password.
        SharedPreferencesUtil.deleteDataFromSharePreferences("login_wap");
        Activity login = signInScreen();
        type(login, R.id.userNameEditText, "13800000001");
        type(login, R.id.passwordEditText, "abc_123");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> login.isFinishing());
        assertEquals(user.id, SharedPreferencesUtil.getCurrentUserId());
        // The login screen hands RESULT_OK back to whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void aWrongCodeIsRefusedWithItsMessage() throws Exception {
        Activity register = open(signInScreen(), R.id.rightTextView, RegisterActivity_.class);
        type(register, R.id.phoneNumEditText, "13800000002");
        sendCode(register, "13800000002");
        // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        String wrong = server.lastCode("13800000002").equals("000000") ? "111111" : "000000";
        type(register, R.id.verificationCodeEditText, wrong);
        type(register, R.id.passwordEditText, "abc_123");
        register.findViewById(R.id.registerButton).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code creates no user and signs nobody in.
        assertNull(server.store.userByMobile("13800000002"));
        assertFalse(SharedPreferencesUtil.isLogin());
        assertFalse(register.isFinishing());
    }

    @Test
    public void anUnknownUserIsRefused() throws Exception {
        // Another user is registered first, so the refusal comes from an unknown mobile and not
        // from an empty store.
        server.store.register("13800000003", "x");
        Activity login = signInScreen();
        type(login, R.id.userNameEditText, "13900000009");
        type(login, R.id.passwordEditText, "abc_123");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> "当前账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharedPreferencesUtil.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void quickSignInWithAnSmsCode() throws Exception {
        Activity quick = open(signInScreen(), R.id.noPasswordLogin, NoPwdQuickLoginActivity_.class);
        type(quick, R.id.phoneNumEditText, "13800000004");
        sendCode(quick, "13800000004");
        type(quick, R.id.verificationCodeEditText, server.lastCode("13800000004"));
        quick.findViewById(R.id.loginButton).performClick();
        waitFor(() -> SharedPreferencesUtil.isLogin());
        // Quick sign-in of a mobile never registered creates its account on the server and signs
        // that account in.
        assertEquals(server.store.userByMobile("13800000004").id, SharedPreferencesUtil.getCurrentUserId());
        assertTrue(quick.isFinishing());
    }

    @Test
    public void resetAForgottenPasswordThenSignIn() throws Exception {
        User user = server.store.register("13800000005", "old");
        Activity retrieve = open(signInScreen(), R.id.forgetPassword, RetrievePasswordActivity_.class);
        type(retrieve, R.id.phoneNumEditText, "13800000005");
        sendCode(retrieve, "13800000005");
        type(retrieve, R.id.verificationCodeEditText, server.lastCode("13800000005"));
        retrieve.findViewById(R.id.verified_login_button).performClick();
        // The reset screen is built from this same intent, so whatever the retrieve screen put in
        // it reaches the reset screen.
        Intent next = waitForStart(retrieve);
        assertEquals(ResetPasswordActivity_.class.getName(), next.getComponent().getClassName());

        Activity reset = Robolectric.buildActivity(ResetPasswordActivity_.class, next).setup().get();
        assertEquals("找回密码", ((TextView) reset.findViewById(R.id.centerView)).getText().toString());
        type(reset, R.id.newPasswordEditText, "new_pwd1");
        type(reset, R.id.newPasswordAgainEditText, "new_pwd1");
        reset.findViewById(R.id.finishButton).performClick();
        Intent login = waitForStart(reset);
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        // The server's stored password has changed, but the reset does not sign the user in.
        assertNotEquals("old", user.password);
        assertFalse(SharedPreferencesUtil.isLogin());

        // The login screen is built from the intent the reset screen started.
        Activity signIn = Robolectric.buildActivity(LoginActivity_.class, login).setup().get();
        type(signIn, R.id.userNameEditText, "13800000005");
        type(signIn, R.id.passwordEditText, "new_pwd1");
        signIn.findViewById(R.id.loginButton).performClick();
        waitFor(() -> SharedPreferencesUtil.isLogin());
        assertEquals(user.id, SharedPreferencesUtil.getCurrentUserId());
    }

    @Test
    public void qqSignInOfANewUserLandsOnTheBindPhoneScreenAndBindsThere() throws Exception {
        Activity login = signInScreen();
        login.findViewById(R.id.qqLoginButton).performClick();
        Intent next = waitForStart(login);
        assertEquals(BindPhoneActivity_.class.getName(), next.getComponent().getClassName());
        // Takes the first user in the store, which here is the account the QQ sign-in created.
        User user = server.store.users.values().iterator().next();
        assertEquals(User.FROM_QQ, user.userFrom);
        assertFalse(user.hasMobile());
        assertEquals(user.id, SharedPreferencesUtil.getCurrentUserId());
        // A third-party sign-in without a mobile still counts as signed in: the user id is stored
        // and flagged as third-party.
        assertTrue(SharedPreferencesUtil.isThirdPartyLogin());

        // Left for the SMS app while binding, the screen keeps the sign-in.
        ActivityController<BindPhoneActivity_> bind = Robolectric.buildActivity(BindPhoneActivity_.class, next).setup();
        type(bind.get(), R.id.phoneNumEditText, "13800000007");
        sendCode(bind.get(), "13800000007");
        // This pause, stop, restart, start and resume cycle is what leaving for the SMS app and
        // coming back does to the screen; the typed mobile and the sign-in must survive it.
        bind.pause().stop().restart().start().resume();
        type(bind.get(), R.id.verificationCodeEditText, server.lastCode("13800000007"));
        bind.get().findViewById(R.id.bindingPhoneBtn).performClick();
        waitFor(() -> bind.get().isFinishing());
        // Binding puts the mobile on the server's user and keeps the same id signed in.
        assertEquals("13800000007", user.mobile);
        assertEquals(user.id, SharedPreferencesUtil.getCurrentUserId());
    }

    @Test
    public void weiboSignInOfAUserWithABoundPhoneGoesBackSignedIn() throws Exception {
        Activity first = signInScreen();
        first.findViewById(R.id.sinaLoginButton).performClick();
        assertEquals(BindPhoneActivity_.class.getName(), waitForStart(first).getComponent().getClassName());
        User user = server.store.users.values().iterator().next();
        assertEquals(User.FROM_SINA, user.userFrom);
        // The mobile is set on the server's user directly, as though it had been bound earlier.
        user.mobile = "13800000006";
        // Left without binding, the bind-phone screen signs the user out.
        SharedPreferencesUtil.deleteDataFromSharePreferences("login_wap");

        // The second Weibo sign-in finds a user with a mobile, so it signs in on the spot instead
        // of asking to bind.
        Activity again = signInScreen();
        again.findViewById(R.id.sinaLoginButton).performClick();
        waitFor(() -> again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // No bind screen is started, and the login screen itself finishes with RESULT_OK.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(user.id, SharedPreferencesUtil.getCurrentUserId());
        // The existing user is reused rather than a second one created.
        assertEquals(1, server.store.users.size());
    }

    /** The home screen signed out, its sign-in entry tapped: the sign-in screen it opens. */
    private Activity signInScreen() {
        Activity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The guide dialog shows only on a first start, so it is dismissed only when present.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        home.findViewById(R.id.relativeLayout_go_to_me).performClick();
        // Signed out, the entry starts the login screen, and that intent is reused to build the
        // screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
    }

    /** Taps a link and starts the screen it opens. */
    private static Activity open(Activity from, int link, Class<? extends Activity> screen) {
        from.findViewById(link).performClick();
        // The tap must have started the given screen; its intent then builds it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void sendCode(Activity screen, String mobile) throws Exception {
        screen.findViewById(R.id.sendCodeButton).performClick();
        // Both the server's record of the code and the app's sent toast are awaited, so the code
        // is typed only after the app has handled the reply.
        waitFor(() -> server.lastCode(mobile) != null);
        waitFor(() -> "验证码已发送，注意查收！".equals(ShadowToast.getTextOfLatestToast()));
    }

    private Intent waitForStart(Activity screen) throws Exception {
        // A one-element array lets the lambda keep the intent it popped; getNextStartedActivity
        // removes it, so it can be read only once.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }
}
