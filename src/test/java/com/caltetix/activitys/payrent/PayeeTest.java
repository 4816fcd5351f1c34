/*
 * Drives the payee screens through Robolectric against the server faked by the base class, and
 * checks both what the screens show and what the server ends up storing. Screens opened for a
 * result are chained with chooseOn: it starts the next screen, lets a lambda act on it, and hands
 * that screen's result back, so nesting it follows the user from pay-rent to the payee list to the
 * add screen and back. Saves and loads finish asynchronously, so the tests poll with waitFor
 * before they assert. Contact lookups are answered by the stub provider in Contacts, and failed
 * form checks show up as toasts.
 */
package com.caltetix.activitys.payrent;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.caltetix.mars.R;
import com.caltetix.marsbase.entitys.BankBranch;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.PayeeEditTypeEnum;
import com.caltetix.server.Leases;
import com.caltetix.views.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The landlord's (payee's) account: added from the payee list, edited as the transaction screen
 * asks, its branch found by keyword, and the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class PayeeTest extends PayRentTestCase {

    @Test
    public void addingAndThenEditingAPayee() throws Exception {
        // One payee already exists, so the payee list starts with exactly one row and the new
        // payee becomes the second.
        payeeAtServer("李四");
        PayRentActivity payRent = open(PayRentActivity_.class, new Intent());
        payRent.findViewById(R.id.receipt_account_layout).performClick();
        // The list screen is started only after the click's work completes; chooseOn takes the
        // next started-for-result intent and would get none if it ran earlier.
        waitFor(() -> shadowOf(payRent).peekNextStartedActivityForResult() != null);
        // The list's result only reaches pay-rent after the inner chooseOn has returned the add
        // screen's result to the list.
        chooseOn(payRent, list -> {
            assertEquals(1, ((ListView) list.findViewById(R.id.payeeAccountListView)).getAdapter().getCount());
            list.findViewById(R.id.ll_header_right).performClick();
            chooseOn(list, add -> {
                // The lambda is a Consumer, which cannot throw checked exceptions, so they are
                // rethrown unchecked.
                try {
                    fillInPayee(add, "张三", "6222000011112222");
                    // Saving goes through the server first, and the add screen's result is read
                    // once it finishes.
                    waitFor(add::isFinishing);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        });
        assertEquals("张三", text(payRent, R.id.payeeName));
        // Index 1 is the payee just added; index 0 is the one from payeeAtServer.
        JSONObject added = server.leases.payees(user).get(1);
        assertEquals("张三", added.getString("payeeName"));

        // the transaction screen's edit: the payee is loaded by its id, then saved
        Leases.Lease lease = server.leases.create(user, JSONObject.parseObject("{\"uuid\":\"c-1\",\"type\":1,\"leaseTerm\":12,"
                + "\"billingCycle\":1,\"contractBegin\":\"2026-01-01\",\"monthlyRental\":3000,\"payeeId\":"
                + added.getLongValue("autoId") + "}"), new JSONObject());
        // The lease was created with payeeId set to the new payee's autoId, so the edit below
        // reaches it through payeeOf(lease); the payee id is passed as a string extra.
        Intent edit = new Intent().putExtra("actionType", ActionTypeEnum.EDIT.getCode())
                .putExtra("payeeEditType", PayeeEditTypeEnum.SYSTEM.getCode())
                .putExtra("contractUUID", lease.uuid).putExtra("payeeId", added.getString("autoId"));
        AddOrEditPayeeAccountActivity editor = open(AddOrEditPayeeAccountActivity_.class, edit);
        // The editor fills its fields from the server, so it must have loaded before the name is
        // overwritten.
        waitFor(() -> text(editor, R.id.payeeNameEditText).equals("张三"));
        type(editor, R.id.payeeNameEditText, "张小三");
        editor.findViewById(R.id.add_account).performClick();
        waitFor(editor::isFinishing);
        assertEquals("张小三", server.leases.payeeOf(lease).getString("payeeName"));
        // Only the name was changed; the card number from the first save must come through the
        // edit unchanged.
        assertEquals("6222000011112222", server.leases.payeeOf(lease).getString("payeeCardNo"));
    }

    @Test
    public void choosingABankBranchByKeyword() throws Exception {
        AddOrEditPayeeAccountActivity add = open(AddOrEditPayeeAccountActivity_.class, new Intent());
        // a company payee names its branch
        add.findViewById(R.id.ll_payee_type).performClick();
        // The payee-type picker is a dialog with a wheel; item 1 is the company type, which makes
        // the branch picker visible.
        Dialog types = ShadowDialog.getLatestDialog();
        ((WheelView) types.findViewById(R.id.wv)).setCurrentItem(1, false, false);
        types.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.branchPicker).getVisibility());
        add.findViewById(R.id.ll_bank).performClick();
        // Bank and place are chosen the same way fillInPayee chooses them, before the branch
        // screen is opened.
        chooseOn(add, bank -> tapRow(bank, R.id.listViewBanks, 0));
        add.findViewById(R.id.ll_bank_location).performClick();
        confirmWhenLoaded(ShadowDialog.getLatestDialog());

        add.findViewById(R.id.ll_bank_branch).performClick();
        chooseOn(add, branches -> {
            ListView list = branches.findViewById(R.id.bankBranchListView);
            try {
                // The server has three branches for the first bank and place; filtering is only
                // tested once all three are listed.
                waitFor(() -> list.getAdapter().getCount() == 3);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // a keyword matching nothing leaves no row to pick
            type(branches, R.id.subbranchKeywords, "外滩");
            // Typing filters the list at once: no branch name contains this keyword.
            assertEquals(0, list.getAdapter().getCount());
            type(branches, R.id.subbranchKeywords, "朝阳");
            assertEquals(1, list.getAdapter().getCount());
            tapRow(branches, R.id.bankBranchListView, 0);
            // Tapping a row sets the result intent right away, before chooseOn hands it back to
            // the add screen.
            BankBranch chosen = (BankBranch) shadowOf(branches).getResultIntent().getSerializableExtra("bankBranch");
            assertEquals("建设银行北京朝阳支行", chosen.getName());
        });
        assertEquals("建设银行北京朝阳支行", text(add, R.id.branchContent));

        // a keyword typed before the branches arrive filters them once they do
        add.findViewById(R.id.ll_bank_branch).performClick();
        // This time the branch screen is built by hand, not through chooseOn, so that its setup
        // and the typed keyword can sit inside the synchronized block below.
        Intent toBranches = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity branches;
        // Setup and typing happen while server.store is locked, so the keyword is already in place
        // when the branch reply is applied.
        synchronized (server.store) {
            branches = Robolectric.buildActivity(classOf(toBranches), toBranches).setup().get();
            type(branches, R.id.subbranchKeywords, "朝阳");
        }
        ListView list = branches.findViewById(R.id.bankBranchListView);
        // Once the lock is released the three branches arrive and the earlier keyword leaves one
        // of them.
        waitFor(() -> list.getAdapter().getCount() == 1);
        tapRow(branches, R.id.bankBranchListView, 0);
        assertEquals("建设银行北京朝阳支行", ((BankBranch) shadowOf(branches).getResultIntent().getSerializableExtra("bankBranch")).getName());
    }

    /** The phone's contacts: one contact with two numbers. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI containing "phones" gets a NUMBER column with two numbers; any other URI gets
            // a single "_id" column with the row 1, the one contact.
            boolean phones = uri.toString().contains("phones");
            MatrixCursor c = new MatrixCursor(new String[]{phones ? ContactsContract.CommonDataKinds.Phone.NUMBER : "_id"});
            for (Object row : phones ? new Object[]{"13911112222", "13933334444"} : new Object[]{1}) {
                c.addRow(new Object[]{row});
            }
            return c;
        }

        /**
         * Returning true marks the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void thePayeePhoneIsPickedFromAContactsNumbers() {
        // Registered under the contacts authority, so the screen's contact queries reach this
        // stub.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AddOrEditPayeeAccountActivity add = open(AddOrEditPayeeAccountActivity_.class, new Intent());
        add.findViewById(R.id.iv_add_phone).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked contact's URI ends in "1", the id the stub returns.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.phoneNumListView);
        // Position 1 is the second of the stub's two numbers.
        numbers.performItemClick(null, 1, 1);
        // The dialog's choice is posted to the main looper; idling runs it before the phone field
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13933334444", text(add, R.id.payeePhone));
    }

    @Test
    public void aMissingPayeeNameOrABadCardNumberIsShownAndNothingSent() throws Exception {
        AddOrEditPayeeAccountActivity add = open(AddOrEditPayeeAccountActivity_.class, new Intent());
        // The empty name fails the check first, so the card-number check is reached only on the
        // second save below.
        fillInPayee(add, "", "6222000011112222");
        assertEquals(CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_NAME.getMsg(), ShadowToast.getTextOfLatestToast());
        type(add, R.id.payeeNameEditText, "张三");
        // A 14-digit card number, rejected where the 16-digit one passes.
        type(add, R.id.bankCardNumEditText, "62220000111122");
        add.findViewById(R.id.add_account).performClick();
        assertEquals(CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_BANK_CARD_NUM.getMsg(), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Neither failed save reached the server.
        assertTrue(server.leases.payees(user).isEmpty());
    }
}
