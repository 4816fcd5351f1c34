/*
 * Tests the old-generation account screens against the local StubServer. Most tests register a
 * user in server.store, sign in through the old login screen, drive one screen, and then check the
 * same User object the server holds, so server-side changes are read directly. Helpers cover the
 * repeated steps: sendCode requests a verification code and types the one the server recorded,
 * okAndWait presses the positive button of the next dialog to appear, and pickPhoto feeds a
 * generated PNG through the album picker and waits for its upload. Native graphics mode lets real
 * bitmaps be drawn and read back, as the photo checks need.
 */
package com.caltetix.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetix.ServerTestCase;
import com.caltetix.activity.WelcomeActivity;
import com.caltetix.activity.login.LoginActivity_;
import com.caltetix.activitys.MainActivity_;
import com.caltetix.server.OldAccounts;
import com.caltetix.server.User;
import com.caltetix.wap.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old generation's account screens against the stand-in server, each signed in first on the
 * old sign-in screen: mobile binding, verifications, password, score list, head photo, sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldAccountTest extends ServerTestCase {

    @Test
    public void bindThenRebindAMobile() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.imageButtonQQ).performClick();
        waitFor(login::isFinishing);
        shadowOf(login).getNextStartedActivity(); // the first QQ sign-in opens the registered page
        // The QQ sign-in is the only registration in this test, so the store's first user is that
        // account.
        User qq = server.store.users.values().iterator().next();

        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity_.class).setup().get();
        type(bind, R.id.editTextMobile, "13800000011");
        sendCode(bind, "13800000011");
        bind.findViewById(R.id.buttonBindMobile).performClick();
        // Binding ends with a success dialog; after OK the screen finishes and the server's record
        // carries the new number.
        okAndWait(bind::isFinishing);
        assertEquals("13800000011", qq.mobile);

        Intent withMobile = new Intent().putExtra("mobile", "13800000011");
        // The first rebind step is given the current mobile as an extra and must verify a code
        // sent to it before the second step opens.
        RebindMobile1Activity step1 = Robolectric.buildActivity(RebindMobile1Activity_.class, withMobile).setup().get();
        sendCode(step1, "13800000011");
        step1.findViewById(R.id.buttonVerifyOldMobile).performClick();
        Intent toStep2 = waitForStart(step1);
        RebindMobile2Activity step2 = Robolectric.buildActivity(RebindMobile2Activity_.class, toStep2).setup().get();
        type(step2, R.id.editTextMobile, "13800000012");
        sendCode(step2, "13800000012");
        step2.findViewById(R.id.buttonBindNewMobile).performClick();
        // Here success leads to the safety screen instead of finishing, so the wait watches for a
        // started activity.
        okAndWait(() -> shadowOf(step2).peekNextStartedActivity() != null);
        assertEquals(SafetyActivity_.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000012", qq.mobile);

        SafetyActivity safety = Robolectric.buildActivity(SafetyActivity_.class).setup().get();
        // The safety screen masks the middle four digits of the new number.
        assertEquals("138****0012", text(safety, R.id.textViewMobile));
    }

    @Test
    public void realNameIsSubmittedWithTwoPhotos() throws Exception {
        User user = signIn("13800000013");
        RealNameActivity screen = Robolectric.buildActivity(RealNameActivity_.class).setup().get();
        type(screen, R.id.textViewName, "张三");
        // an ID number may end in X
        type(screen, R.id.textViewIdCard, "11010119900101123X");
        // Submitting before any photo is uploaded is refused with a toast.
        screen.findViewById(R.id.buttonSummitRealName).performClick();
        waitFor(() -> "请先上传身份照片，再提交认证".equals(ShadowToast.getTextOfLatestToast()));
        pickPhoto(screen, R.id.relativeLayoutTakePhoto1, R.id.picture_upload_progress_bar_1);
        pickPhoto(screen, R.id.relativeLayoutTakePhoto2, R.id.picture_upload_progress_bar_2);
        screen.findViewById(R.id.buttonSummitRealName).performClick();
        okAndWait(screen::isFinishing);
        // After both uploads, the server marks the real-name check as auditing and holds exactly
        // two images; the second photo's path carries image number 2.
        assertEquals(User.CERT_AUDITING, user.realNameState);
        assertEquals("11010119900101123X", user.credentialNo);
        assertEquals(2, server.store.images.size());
        assertTrue(user.realNameImg2.endsWith("/img/2/n_photo.png"));

        RealNameActivity again = Robolectric.buildActivity(RealNameActivity_.class).setup().get();
        // Reopening shows the pending state, fills the name back in and hides the submit button.
        assertEquals("待认证", text(again, R.id.text_view_real_name_state));
        assertEquals("张三", text(again, R.id.textViewName));
        assertEquals(View.GONE, again.findViewById(R.id.buttonSummitRealName).getVisibility());
    }

    @Test
    public void accountOwnerIsSubmittedWithItsOwnPhotos() throws Exception {
        User user = signIn("13800000014");
        AccountStateActivity screen = Robolectric.buildActivity(AccountStateActivity_.class).setup().get();
        type(screen, R.id.textViewName, "李四");
        type(screen, R.id.textViewIdCard, "11010119900101123X");
        pickPhoto(screen, R.id.relativeLayoutTakePhoto1, R.id.picture_upload_progress_bar_1);
        pickPhoto(screen, R.id.relativeLayoutTakePhoto2, R.id.picture_upload_progress_bar_2);
        // both slots show the black photo picked, not the placeholder
        for (ImageView slot : new ImageView[] {screen.ivAccountStateImg1, screen.ivAccountStateImg2}) {
            assertEquals(Color.BLACK, ((BitmapDrawable) slot.getDrawable()).getBitmap().getPixel(0, 0));
        }
        screen.findViewById(R.id.buttonSummitAccountState).performClick();
        okAndWait(screen::isFinishing);
        // The account-owner submission sets accountState, the name and the ID number, but leaves
        // realNameState not audited.
        assertEquals(User.CERT_AUDITING, user.accountState);
        assertEquals("李四", user.name);
        assertEquals("11010119900101123X", user.credentialNo);
        assertEquals(User.CERT_NOT_AUDITED, user.realNameState);

        // The photo screens show and replace the account-owner photos, not the real-name ones.
        AccountStateImg1Activity photo = Robolectric.buildActivity(AccountStateImg1Activity_.class).setup().get();
        // The retake control starts hidden.
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.relativeLayoutRetakePic).getVisibility());
        View image = photo.findViewById(R.id.imageView);
        // The image view's height follows its width scaled by the 60 by 40 photo pickPhoto made,
        // so the wait ends only once the owner photo has loaded.
        waitFor(() -> image.getLayoutParams().height == AccountStateImg1Activity.imageWidth * 40 / 60);
    }

    @Test
    public void modifyThePassword() throws Exception {
        User user = signIn("13800000015");
        String before = user.password;
        ModifyPassword screen = Robolectric.buildActivity(ModifyPassword_.class).setup().get();
        // The old password typed is the one signIn used; the test checks only that the stored
        // password changes.
        type(screen, R.id.txtOldPassword, "secret9");
        type(screen, R.id.txtNewPassword, "secret8");
        screen.findViewById(R.id.buttonModifyPwd).performClick();
        okAndWait(screen::isFinishing);
        assertNotEquals(before, user.password);
    }

    @Test
    public void theScoreListIsRefreshedFromTheServer() throws Exception {
        User user = signIn("13800000016");
        OldAccounts scores = OldAccounts.of(server.store);
        // The second grant is given the first one's createTime, so the list is checked to keep
        // both entries despite equal times.
        String second = scores.grant(user, OldAccounts.GROWING, 10, "注册奖励").getString("createTime");
        scores.grant(user, OldAccounts.GROWING, 10, "完善资料").put("createTime", second); // the same second
        MyScoreActivity screen = Robolectric.buildActivity(MyScoreActivity_.class).setup().get();
        ListView list = screen.findViewById(R.id.listviewBalanceList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("20", text(screen, R.id.textViewGrowupScore));

        // A grant made after the first load shows up only after a pull to refresh.
        scores.grant(user, OldAccounts.AVAILABLE_AND_GROWING, 5, "按时付租");
        View pull = screen.findViewById(R.id.refresh_root);
        long t = SystemClock.uptimeMillis();
        // A down at y 10, a move to y 400 and an up 100 ms later form the pull gesture on the
        // refresh root.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // Waits for the refreshed list and total: the two grants of 10 plus the new 5 give 25.
        waitFor(() -> list.getAdapter().getCount() > 2 && "25".equals(text(screen, R.id.textViewGrowupScore)));
        // Refreshing must not repeat entries already shown: two old ones plus one new make three.
        assertEquals(3, list.getAdapter().getCount()); // each entry once
        // Only the AVAILABLE_AND_GROWING grant counts toward the available score, so it reads 5.
        assertEquals("5", text(screen, R.id.textViewAvailableScore));
        MyLevelActivity level = Robolectric.buildActivity(MyLevelActivity_.class).setup().get();
        assertEquals("25", text(level, R.id.text_view_dev_grade));
    }

    @Test
    public void theHeadPhotoIsUploadedAndSet() throws Exception {
        User user = signIn("13800000017");
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity_.class).setup().get();
        pickPhoto(screen, R.id.linearLayoutPhoto, R.id.picture_upload_progress_bar);
        // The head photo is the first image stored in this test, so its path ends with image
        // number 1.
        assertTrue(user.photo.endsWith("/img/1/n_photo.png"));
    }

    @Test
    public void signOutClearsTheStoredSignIn() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        signIn("13800000018");
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity_.class).setup().get();
        waitFor(() -> "13800000018".equals(text(screen, R.id.textViewLoginCode)));
        screen.findViewById(R.id.buttonLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        // Sign-out removes both userId and wap from the login_wap preferences and returns the app
        // to the main screen.
        assertNull(screen.getSharedPreferences("login_wap", 0).getString("userId", null));
        assertNull(screen.getSharedPreferences("login_wap", 0).getString("wap", null));
        assertEquals(MainActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A user registered at the server, signed in on the old sign-in screen. */
    private User signIn(String mobile) throws Exception {
        // Registered before logging in so the login finds the mobile; the login screen finishing
        // is taken as the sign-in having succeeded.
        User user = server.store.register(mobile, "");
        Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.editTextLoginCode, mobile);
        type(login, R.id.editTextPassword, "secret9");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(login::isFinishing);
        return user;
    }

    /** Picks a photo from the album for this slot, waits for its upload to end and draws the screen. */
    private void pickPhoto(Activity a, int slot, int progressBar) throws Exception {
        // A new TYPE_INT_RGB image starts with all pixels zero, so the 60 by 40 photo is all
        // black, which the owner-photo test checks at pixel 0,0.
        File file = new File(a.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        a.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayoutAlbum).performClick();
        // Choosing the album starts an activity for a result; the test answers it with the file's
        // URI as the picked photo.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        View bar = a.findViewById(progressBar);
        // The progress bar shows as soon as the result arrives and hides when the upload ends.
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitFor(() -> bar.getVisibility() == View.GONE);
        // Measuring, laying out and drawing at 480 by 800 runs the screen's drawing with the new
        // photo in place.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    /** Asks for a code for this mobile, confirming the number, and types the code sent. */
    private void sendCode(Activity a, String mobile) throws Exception {
        a.findViewById(R.id.relativeLayoutGetVc).performClick();
        // The first dialog asks to confirm the number; a second dialog follows the request and is
        // also dismissed, and then the code the server recorded for this mobile is typed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonPositive).performClick();
        // Compares by identity, so the wait ends only when a dialog other than the confirm one is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        type(a, R.id.editTextVerifyCode, server.lastCode(mobile));
    }

    /** Waits for the success dialog, presses OK, and waits for what follows. */
    private void okAndWait(Callable<Boolean> then) throws Exception {
        // The current dialog is remembered so the wait ends only when a newer one appears;
        // otherwise a dialog shown earlier could be pressed again.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(then);
    }

    private Intent waitForStart(Activity a) throws Exception {
        // peek leaves the intent queued while waiting, and get then takes it off so later checks
        // see only newer starts.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
