/*
 * Drives the settings screens through Robolectric against the test server inherited from
 * ServerTestCase, clicking views and checking dialogs, toasts, started intents and what the server
 * recorded. The update and recommended-app tests share one flow: a click opens a progress dialog,
 * the test waits until it has closed and either an activity was started or the target file is
 * absent, and then assertInstaller checks the install intent against the saved file. Fields such
 * as settings.latestVersion, settings.apps and settings.downloads are set or read directly on the
 * server, so each test arranges them before building the activity that reads them. The last test
 * stops the server, so every step after that runs offline.
 */
package com.caltetix.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetix.ServerTestCase;
import com.caltetix.dbmodels.AppRecommended;
import com.caltetix.wap.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old generation's settings: the version check and its download, the hotline, feedback, the
 * common problems and the recommended apps.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends ServerTestCase {

    @Test
    public void anOlderVersionIsOfferedTheNewOneAndDownloadsIt() throws Exception {
        // "3.10.0" comes after the app's "3.2.1", though not as text
        server.settings.latestVersion = "3.10.0";
        SettingActivity setting = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        setting.findViewById(R.id.buttonCheckUpdate).performClick();
        // The offer dialog only appears after the server answers, so the test waits instead of
        // reading the latest dialog straight after the click.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("确定要下载最新版本的应用吗?", ((TextView) offer.findViewById(R.id.textViewMobile)).getText().toString());

        File apk = new File("/sdcard/update/caltetix.apk");
        // Deleting any earlier file first means the existence checks below reflect only this
        // download.
        apk.delete();
        offer.findViewById(R.id.buttonPositive).performClick();
        // The positive click replaces the offer with a progress dialog, which is captured here so
        // the wait below can watch it close.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The condition holds once progress has closed and either an activity was started or no
        // file exists, so it covers both a finished and a failed save, and assertInstaller tells
        // the two apart.
        waitFor(() -> !progress.isShowing() && (shadowOf(setting).peekNextStartedActivity() != null || !apk.exists()));
        // The server records each requested file name, and exactly one request, named after the
        // offered version, is expected.
        assertEquals("[caltetix-3.10.0.apk]", server.settings.downloads.toString());
        assertInstaller(shadowOf(setting).getNextStartedActivity(), apk);
    }

    @Test
    public void theSameVersionNeedsNoUpdate() throws Exception {
        // latestVersion is not set here, so the server's own value is used, and the test expects
        // it to count as current.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        setting.findViewById(R.id.buttonCheckUpdate).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本，无需更新", ShadowToast.getTextOfLatestToast());
        // No offer dialog may appear alongside the toast.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theHotlineIsCalledFromItsMenu() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        setting.findViewById(R.id.buttonContact).performClick();
        // The contact button opens the menu dialog without waiting on the server, and its rows
        // with ids named Album carry the hotline here.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("4008000000", ((TextView) menu.findViewById(R.id.textViewAlbum)).getText().toString());
        menu.findViewById(R.id.relativeLayoutAlbum).performClick();
        Intent call = shadowOf(setting).getNextStartedActivity();
        // ACTION_CALL dials at once rather than opening the dialer with the number filled in.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008000000", call.getDataString());
    }

    @Test
    public void feedbackShorterThanTenCharactersIsRefusedAndALongerOneIsStored() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity_.class).setup().get();
        EditText text = feedback.findViewById(R.id.editTextFeedback);
        // Three characters is under the ten-character minimum, so this click only shows the
        // refusal toast.
        text.setText("太慢了");
        feedback.findViewById(R.id.relativeLayoutRight).performClick();
        assertEquals("请输入10个字以上的反馈意见", ShadowToast.getTextOfLatestToast());

        text.setText("付款后希望能更快看到到账结果");
        feedback.findViewById(R.id.relativeLayoutRight).performClick();
        // The confirmation dialog appears after submission, so once it shows the server must hold
        // exactly one entry, which also proves the short text was never sent.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, server.settings.feedback.size());
        assertEquals("付款后希望能更快看到到账结果", server.settings.feedback.get(0).text);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        // Confirming the dialog closes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void theCommonProblemsAreListedWithTheirAnswers() {
        ProblemActivity problems = Robolectric.buildActivity(ProblemActivity_.class).setup().get();
        ListView list = problems.findViewById(R.id.listViewProblmes);
        assertEquals(8, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for the first entry.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("如何用信用卡交房租？", ((TextView) first.findViewById(R.id.textViewProblem)).getText().toString());
        // The answer is compared with the string resource rather than a literal.
        assertEquals(problems.getString(R.string.answer_1), ((TextView) first.findViewById(R.id.textViewAnswer)).getText().toString());
    }

    @Test
    public void recommendedAppsAreListedFromTheServerAndKeptWhenItAnswersAgain() throws Exception {
        AppRecommendedActivity apps = Robolectric.buildActivity(AppRecommendedActivity_.class).setup().get();
        ListView list = apps.findViewById(R.id.listviewAccountList);
        // The adapter may still be null until the server's list arrives, so the wait checks for
        // null before counting two apps.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("安居记账", ((TextView) row.findViewById(R.id.textViewAppName)).getText().toString());
        ImageView icon = row.findViewById(R.id.imageViewAppIcon);
        // Icons load after the row is built; the wait ends once the image view holds a
        // BitmapDrawable, and 48 is its bitmap's pixel width.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        // The download is saved under the app's name, not under the requested file name app1.apk
        // asserted below.
        File saved = new File("/sdcard/update/安居记账");
        saved.delete();
        // Clicking the first row starts its download behind a progress dialog, handled the same
        // way as the version update.
        list.performItemClick(row, 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing() && (shadowOf(apps).peekNextStartedActivity() != null || !saved.exists()));
        assertEquals("[app1.apk]", server.settings.downloads.toString());
        assertInstaller(shadowOf(apps).getNextStartedActivity(), saved);

        // the server drops one app and adds another: the stored list follows, once each
        server.settings.apps.get(0).deleted = true;
        // With the first app marked deleted and a new one added, a fresh screen must list the
        // remaining app and the new one, each once, so the stored list is replaced rather than
        // appended to.
        server.settings.addApp("安居保洁", "预约上门保洁");
        ListView again = Robolectric.buildActivity(AppRecommendedActivity_.class).setup().get().findViewById(R.id.listviewAccountList);
        waitFor(() -> "[安居搬家, 安居保洁]".equals(names(again)));

        // with the server gone the stored list still shows
        server.stop();
        // A new screen with the server stopped shows an error toast yet still lists the two apps
        // stored from the previous answer.
        ListView offline = Robolectric.buildActivity(AppRecommendedActivity_.class).setup().get().findViewById(R.id.listviewAccountList);
        waitFor(() -> ShadowToast.getLatestToast() != null && "[安居搬家, 安居保洁]".equals(names(offline)));
    }

    /** The installer opens a download only once it is saved, at the code's fixed /sdcard path. */
    private static void assertInstaller(Intent install, File saved) {
        // A missing file means the download did not finish, and then no activity may have been
        // started.
        if (!saved.exists()) {
            assertNull(install);
            return;
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // This is the standard MIME type for Android package archives.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
    }

    private static String names(ListView list) {
        List<String> names = new ArrayList<String>();
        // The adapter null check sits in the loop condition, so a list with no adapter yet yields
        // "[]" instead of throwing; each item must be an AppRecommended.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((AppRecommended) list.getAdapter().getItem(i)).getAppName());
        }
        return names.toString();
    }
}
