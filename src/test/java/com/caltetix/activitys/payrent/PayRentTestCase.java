package com.caltetix.activitys.payrent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltetix.ServerTestCase;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.marsbase.entitys.ContractInfo;
import com.caltetix.server.User;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the lease and payee screen tests: a signed-in user starting a new lease, as the home
 * screen's pay-rent button leaves it, and the steps a person takes on the way.
 */
public abstract class PayRentTestCase extends ServerTestCase {
    protected User user;

    @Before
    public void signInAndStartALease() {
        user = signedIn("13800000001");
        ZFBApplication.mContractInfo = new ContractInfo();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A payee the user entered before. */
    JSONObject payeeAtServer(String name) {
        JSONObject p = JSONObject.parseObject("{\"payeeType\":1,\"payeeBank\":12,\"bankName\":\"建设银行\","
                + "\"payeeCardNo\":\"6222000011112222\",\"payeePhone\":\"13900000000\",\"payeeBankProvince\":\"110000\","
                + "\"payeeBankCity\":\"110100\"}");
        p.put("payeeName", name);
        return server.leases.addPayee(user, p);
    }

    /** A photo on the device, as the camera or the album leaves it. */
    static String photo() throws Exception {
        File f = File.createTempFile("contract", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** Picks a photo through the photo picker the screen opens for a result. */
    static void pickPhoto(Activity screen) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("imgPath", photo()));
    }

    /** Confirms a place dialog (the first place of each wheel) once its places have loaded. */
    void confirmWhenLoaded(Dialog dialog) throws Exception {
        waitFor(() -> {
            dialog.findViewById(R.id.btn_confirm).performClick();
            return !dialog.isShowing();
        });
    }

    /** Opens the screen this one starts for a result, lets it run, and hands its result back. */
    static void chooseOn(Activity screen, java.util.function.Consumer<Activity> choose) {
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(classOf(next.intent), next.intent).setup().get();
        choose.accept(chooser);
        shadowOf(screen).receiveResult(next.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void tapRow(Activity a, int listId, int row) {
        ((ListView) a.findViewById(listId)).performItemClick(null, row, 0);
    }

    /** Fills in the add-payee screen (first bank, first place) and saves it. */
    void fillInPayee(Activity add, String name, String cardNo) throws Exception {
        type(add, R.id.payeeNameEditText, name);
        type(add, R.id.bankCardNumEditText, cardNo);
        type(add, R.id.payeePhone, "13900000000");
        add.findViewById(R.id.ll_bank).performClick();
        chooseOn(add, bank -> tapRow(bank, R.id.listViewBanks, 0));
        add.findViewById(R.id.ll_bank_location).performClick();
        confirmWhenLoaded(ShadowDialog.getLatestDialog());
        add.findViewById(R.id.add_account).performClick();
    }
}
