package com.caltetix.activitys.payrent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetix.ServerTestCase;
import com.caltetix.activitys.MainActivity;
import com.caltetix.activitys.MainActivity_;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.server.Leases;
import com.caltetix.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leases entered screen by screen: the lease basics, the payee, the house, shop or office screen,
 * and what the home screen then bills.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaseTest extends ServerTestCase {

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A photo on the device, as the camera or the album leaves it. */
    static String photo() throws Exception {
        File f = File.createTempFile("contract", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** Confirms a place dialog (the first place of each wheel) once its places have loaded. */
    void confirmWhenLoaded(android.app.Dialog dialog) throws Exception {
        waitFor(() -> {
            dialog.findViewById(R.id.btn_confirm).performClick();
            return !dialog.isShowing();
        });
    }

    /** Fills in a new payee on the add-payee screen and saves it. */
    void addPayee(AddOrEditPayeeAccountActivity add, String name, String cardNo) throws Exception {
        type(add, R.id.payeeNameEditText, name);
        type(add, R.id.bankCardNumEditText, cardNo);
        type(add, R.id.payeePhone, "13900000000");
        add.findViewById(R.id.ll_bank).performClick();
        ShadowActivity.IntentForResult bank = shadowOf(add).getNextStartedActivityForResult();
        ChooseBankActivity chooseBank = open(ChooseBankActivity_.class, bank.intent);
        ListView banks = chooseBank.findViewById(R.id.listViewBanks);
        banks.performItemClick(null, 0, 0);
        shadowOf(add).receiveResult(bank.intent, Activity.RESULT_OK, shadowOf(chooseBank).getResultIntent());
        add.findViewById(R.id.ll_bank_location).performClick();
        confirmWhenLoaded(ShadowDialog.getLatestDialog());
        add.findViewById(R.id.add_account).performClick();
        waitFor(add::isFinishing);
    }

    @Test
    public void aHouseLeaseWithANewPayeeShowsOnTheHomeScreenWithItsFirstPlan() throws Exception {
        User user = signedIn("13800000001");
        ActivityController<MainActivity_> homeController = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity home = homeController.get();
        ShadowDialog.getLatestDialog().dismiss();
        home.findViewById(R.id.linearLayout_pay_rent).performClick();
        PayRentActivity payRent = open(PayRentActivity_.class, shadowOf(home).getNextStartedActivity());
        type(payRent, R.id.monthlyRentalEditText, "3000");

        // no payee yet: the add-payee screen opens at once
        payRent.findViewById(R.id.receipt_account_layout).performClick();
        waitFor(() -> shadowOf(payRent).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toAdd = shadowOf(payRent).getNextStartedActivityForResult();
        addPayee(open(AddOrEditPayeeAccountActivity_.class, toAdd.intent), "张三", "6222000011112222");
        shadowOf(payRent).receiveResult(toAdd.intent, Activity.RESULT_OK, null);
        assertEquals("张三", ((TextView) payRent.findViewById(R.id.payeeName)).getText().toString());

        payRent.findViewById(R.id.bt_next_step).performClick();
        HouseContractActivity house = open(HouseContractActivity_.class, shadowOf(payRent).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        house.findViewById(R.id.upload_contract).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(house).getNextStartedActivityForResult();
        shadowOf(house).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("imgPath", photo()));
        waitFor(() -> !ZFBApplication.mContractInfo.getContractImgList().isEmpty());
        house.findViewById(R.id.create_contract).performClick();
        waitFor(() -> house.isFinishing());

        List<Leases.Lease> leases = server.leases.leasesOf(user);
        assertEquals(1, leases.size());
        assertEquals(12, leases.get(0).plans.size());
        homeController.pause().resume();
        ListView rows = home.findViewById(R.id.billingPlanListView);
        waitFor(() -> rows.getAdapter().getCount() > 1);
        android.view.View row = rows.getAdapter().getView(1, null, rows);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("张三", ((TextView) row.findViewById(R.id.payeeNameContent)).getText().toString());
        assertEquals("第1期", ((TextView) row.findViewById(R.id.currentBillingCycleContent)).getText().toString());
        assertEquals(today, ((TextView) row.findViewById(R.id.beginEndDateContent)).getText().toString().substring(0, 10));
        assertEquals("￥3000", ((TextView) row.findViewById(R.id.amountContent)).getText().toString());
    }
}
