/*
 * Walks the personal info screen and each screen it opens, driving them with clicks and typed text
 * and checking both the views and the server's User record. The helpers open the info screen once
 * it shows the user's login code, and follow a tapped row to the activity it starts. They also
 * fetch the SMS code the server just issued for a number, and feed a generated JPEG back through
 * the picture picker's result. Screens that must show a change made elsewhere are paused and
 * resumed so they reload from the server.
 */
package com.caltetix.activitys.mine.myInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.caltetix.BillingTestCase;
import com.caltetix.activitys.UploadPictureActivity_;
import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.widgets.WithClearIconEditText;
import com.caltetix.server.Billing;
import com.caltetix.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal info and the screens it opens: nickname, email, binding and changing the phone, and
 * the real-name and account-owner verifications, each against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest extends BillingTestCase {

    /**
     * Sets an EditText's text directly, as typing would leave it; a view of another type fails the
     * cast.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The personal info screen, once it shows the server's user detail. */
    private ActivityController<MyInfoSettingActivity_> info(final User user) throws Exception {
        final ActivityController<MyInfoSettingActivity_> c = Robolectric.buildActivity(MyInfoSettingActivity_.class).setup();
        // Waiting on the login code ensures the server's reply has reached the screen before a
        // test reads other rows.
        waitFor(() -> text(c.get(), R.id.accountNameContent).equals(user.loginCode));
        return c;
    }

    /** Taps a row of the activity and starts the screen it opens. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once when the tap opens a screen other than the expected one, rather than
        // building the wrong activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps its extras, which the bind-phone screen reads to
        // show its new-phone title.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Sends the SMS code to the number typed and types it in as the user would. */
    private void sendAndTypeCode(Activity a, final String mobile) throws Exception {
        a.findViewById(R.id.sendCodeButton).performClick();
        // The code is read from the server, not the screen, so the helper waits until the send
        // request has been handled.
        waitFor(() -> server.lastCode(mobile) != null);
        type(a, R.id.verificationCodeEditText, server.lastCode(mobile));
    }

    /** Picks a photo on the picker the tile opens and waits for its upload. */
    private void uploadPhoto(Activity a, int tile, final int shownIcon) throws Exception {
        a.findViewById(tile).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadPictureActivity_.class.getName(), picker.getComponent().getClassName());
        // The tile id is part of the file name, so two tiles uploaded in one test write separate
        // files.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + tile + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 JPEG is written, so the screen gets a decodable image at the path it
            // is handed.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the picker as if a photo was chosen, passing its path in the imgPath extra.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("imgPath", photo.getPath()));
        // The test treats the tile's icon turning visible as the end of the upload.
        waitFor(() -> a.findViewById(shownIcon).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNewNicknameShowsOnPersonalInfo() throws Exception {
        User user = signedIn("13800000011");
        ActivityController<MyInfoSettingActivity_> info = info(user);
        NickNameActivity nick = open(info.get(), R.id.nickNamePicker, NickNameActivity_.class);
        ((WithClearIconEditText) nick.findViewById(R.id.nickNameEditText)).setEditText(" 租客 小李 ");
        // The title bar's right text saves the nickname and closes the screen.
        nick.findViewById(R.id.rightTextView).performClick();
        waitFor(nick::isFinishing);
        // Every space is dropped, not just the outer ones: " 租客 小李 " is saved as "租客小李".
        assertEquals("租客小李", user.nickName);
        // Pausing and resuming makes the info screen fetch the user again, so the new nickname
        // shows without rebuilding the activity.
        info.pause().resume();
        waitFor(() -> text(info.get(), R.id.nickNameContent).equals("租客小李"));
    }

    @Test
    public void anEmailBoundShowsOnPersonalInfo() throws Exception {
        User user = signedIn("13800000012");
        // The bind screen is opened directly, and the info screen is built only after the email is
        // stored.
        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity_.class).setup().get();
        ((WithClearIconEditText) bind.findViewById(R.id.emailEditText)).setEditText("xiaoli@example.com");
        bind.findViewById(R.id.rightTextView).performClick();
        waitFor(bind::isFinishing);
        assertEquals("xiaoli@example.com", user.email);
        ActivityController<MyInfoSettingActivity_> info = info(user);
        EmailActivity email = open(info.get(), R.id.emailPicker, EmailActivity_.class);
        // With an email bound, the email row opens a screen that shows it.
        assertEquals("xiaoli@example.com", text(email, R.id.emailContent));
    }

    @Test
    public void aUserWithoutAPhoneBindsOneWithTheCodeAndStaysSignedIn() throws Exception {
        // A user made straight in the store has no mobile; saving its id locally signs it in
        // without a phone.
        User user = server.store.addUser();
        user.loginCode = "xiaoli";
        SharedPreferencesUtil.saveUserId(user.idStr());
        ActivityController<MyInfoSettingActivity_> info = info(user);
        // With no mobile, the row reads as unbound and opens the bind screen.
        assertEquals("未绑定", text(info.get(), R.id.bindingPhoneContent));
        BindPhoneActivity bind = open(info.get(), R.id.bindingPhonePicker, BindPhoneActivity_.class);
        type(bind, R.id.phoneNumEditText, "13900000011");
        sendAndTypeCode(bind, "13900000011");
        // The real code is kept before a wrong one is typed over it.
        String code = server.lastCode("13900000011");

        // Six letters are typed in place of the code; the server refuses them and the screen stays
        // open.
        type(bind, R.id.verificationCodeEditText, "abcdef");
        bind.findViewById(R.id.bindingPhoneBtn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(bind, R.id.verificationCodeEditText, code);
        bind.findViewById(R.id.bindingPhoneBtn).performClick();
        waitFor(bind::isFinishing);
        assertEquals("13900000011", user.mobile);
        // Binding a phone keeps the local sign-in.
        assertTrue(SharedPreferencesUtil.isLogin());
        info.pause().resume();
        // The number is masked to its first three and last four digits, so 13900000011 shows as
        // 139****0011.
        waitFor(() -> text(info.get(), R.id.bindingPhoneContent).equals("139****0011"));
    }

    @Test
    public void theBoundPhoneIsChangedAfterTheOldOneIsVerified() throws Exception {
        User user = signedIn("13800000013");
        // A user who already has a phone gets the phone screen from the same row, showing the
        // masked number.
        PhoneActivity phone = open(info(user).get(), R.id.bindingPhonePicker, PhoneActivity_.class);
        assertEquals("138****0013", text(phone, R.id.phoneContent));
        UnbindPhoneActivity unbind = open(phone, R.id.changePhoneNumButton, UnbindPhoneActivity_.class);
        // The code goes to the old number, so the user must hold that phone before the number can
        // change.
        sendAndTypeCode(unbind, "13800000013");
        unbind.findViewById(R.id.next_button).performClick();
        waitFor(unbind::isFinishing);

        // The unbind screen finishes and starts the bind screen, and building from that intent
        // gives it the new-phone title.
        Intent next = shadowOf(unbind).getNextStartedActivity();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity_.class, next).setup().get();
        assertEquals("绑定新手机", text(bind, R.id.centerView));
        type(bind, R.id.phoneNumEditText, "13900000013");
        sendAndTypeCode(bind, "13900000013");
        // There is no wrong-code step here; the code typed is the one just sent to the new number.
        bind.findViewById(R.id.bindingPhoneBtn).performClick();
        waitFor(bind::isFinishing);
        assertEquals("13900000013", user.mobile);
    }

    @Test
    public void realNameSubmittedWithBothPhotosIsPending() throws Exception {
        User user = signedIn("13800000014");
        ActivityController<MyInfoSettingActivity_> info = info(user);
        // A new user shows as not verified, and the row opens the submission screen.
        assertEquals("未认证", text(info.get(), R.id.realNameStateContent));
        DoRealNameActivity doRealName = open(info.get(), R.id.realNamePicker, DoRealNameActivity_.class);
        type(doRealName, R.id.realNameEditText, "王小明");
        type(doRealName, R.id.credentialNoEditText, "11010119900101123X");
        // Submitting with a name and ID number but no photos is refused at once with a toast
        // asking for the front of the ID.
        doRealName.findViewById(R.id.btn).performClick();
        assertEquals("请先上传身份证照片正面", ShadowToast.getTextOfLatestToast());

        // The front and back photos are uploaded in turn, and each waits for its own icon.
        uploadPhoto(doRealName, R.id.positive_picture_layout, R.id.positiveIcon);
        uploadPhoto(doRealName, R.id.negative_picture_layout, R.id.negativeIcon);
        doRealName.findViewById(R.id.btn).performClick();
        // Submitting moves the real-name state to CERT_AUDITING and stores the name on the server.
        waitFor(() -> user.realNameState == User.CERT_AUDITING);
        assertEquals("王小明", user.name);

        info.pause().resume();
        waitFor(() -> text(info.get(), R.id.realNameStateContent).equals("认证中"));
        // The local account name now carries the submitted real name.
        assertEquals("王小明", SharedPreferencesUtil.getCurrAccountName());
        // Once under audit, the same row opens the approval status screen instead of the
        // submission screen.
        ApprovalStatusActivity status = open(info.get(), R.id.realNamePicker, ApprovalStatusActivity_.class);
        // The submission time begins with today's date in yyyy-MM-dd form.
        assertTrue(text(status, R.id.realNameTimeContent).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void afterPayingAPlanOwnerVerificationIsAskedForAndSubmitted() throws Exception {
        // Paying an order for a plan makes owner verification show on the info screen, in its
        // waiting state.
        paidByAlipay(order(lease("翠苑一区3幢", 3000, 3, 3).plan(1), Billing.NEXT_DAY));
        ActivityController<MyInfoSettingActivity_> info = info(user);
        assertEquals(View.VISIBLE, info.get().findViewById(R.id.accountStateArea).getVisibility());
        assertEquals("等待认证", text(info.get(), R.id.accountStateContent));
        DoAccountStateActivity doAccount = open(info.get(), R.id.accountStatePicker, DoAccountStateActivity_.class);
        // Only the first of the two photos is uploaded, so submitting names the handheld ID photo
        // as missing.
        uploadPhoto(doAccount, R.id.upper_layout, R.id.upperIcon);
        doAccount.findViewById(R.id.btn).performClick();
        assertEquals("请先上传手持身份证照片", ShadowToast.getTextOfLatestToast());

        uploadPhoto(doAccount, R.id.handheld_id_layout, R.id.handheldIDIcon);
        doAccount.findViewById(R.id.btn).performClick();
        // With both photos uploaded, the account state goes to CERT_AUDITING and reads as in
        // progress after a reload.
        waitFor(() -> user.accountState == User.CERT_AUDITING);
        info.pause().resume();
        waitFor(() -> text(info.get(), R.id.accountStateContent).equals("认证中"));
    }
}
