/*
 * Tests the old-generation payee screens end to end against the server. Screens open one another
 * through intents that the test reads back with started or startedForResult and rebuilds with
 * Robolectric, dialogs are driven through ShadowDialog, and waitFor lets requests on real threads
 * finish. Results are checked both in server.oldRent.payees and in the app's own database through
 * UserService. openListedPayee seeds one server payee, stored under id 1, and opens it from the
 * list; the edit, delete and duplicate tests start from it.
 */
package com.caltetix.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.widget.ListView;

import com.caltetix.BLL.UserService;
import com.caltetix.OldServerTestCase;
import com.caltetix.activity.rent.SelectSubbranchActivity;
import com.caltetix.activity.rent.SelectSubbranchActivity_;
import com.caltetix.server.User;
import com.caltetix.wap.android.R;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payee ("charge") accounts of the old generation: listed, added through the bank, region and
 * branch pickers, edited keeping the card, deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeAccountTest extends OldServerTestCase {

	@Test
	public void aPayeeAddedThroughThePickersIsSavedAndListed() throws Exception {
		oldSignedIn("13800000001");
		MyChargeAccountActivity list = Robolectric.buildActivity(MyChargeAccountActivity_.class).setup().get();
		click(list, R.id.buttonAddUserPayee);
		EditChargeAccountActivity edit = Robolectric.buildActivity(EditChargeAccountActivity_.class,
				started(EditChargeAccountActivity_.class)).setup().get();
		type(edit, R.id.txtPayeeName, "张三");
		type(edit, R.id.txtPayeeBankCardNo, "6222021234567890");
		click(edit, R.id.relativeLayoutPayeeBank);
		((GridLayout) ShadowDialog.getLatestDialog().findViewById(R.id.gridLayout1)).getChildAt(0).performClick();
		// Waits for the branch row to show, which follows the bank choice.
		waitFor(() -> shown(edit, R.id.relativeLayoutSubbranch));
		assertEquals("工商银行", text(edit, R.id.txtPayeeBankName));
		click(edit, R.id.relativeLayoutPayeeBankAddr);
		// The region picker is confirmed as it opens; the field then reads 北京市 北京市 and the city is
		// sent as code 110100.
		confirmRegion();
		waitFor(() -> "北京市 北京市".equals(text(edit, R.id.txtPayeeBankAddr)));

		// The branch picker lists the bank's branches in that city from the server; one is picked.
		click(edit, R.id.relativeLayoutSubbranch);
		// The branch picker is opened for a result, so its answer is handed back by hand with
		// receiveResult below.
		Intent toBranch = startedForResult(edit, SelectSubbranchActivity_.class);
		SelectSubbranchActivity pick = Robolectric.buildActivity(SelectSubbranchActivity_.class, toBranch).setup().get();
		ListView branches = pick.findViewById(R.id.listviewCell);
		waitFor(() -> branches.getAdapter() != null && branches.getAdapter().getCount() == 3);
		// Picks the second of the three branches the server lists for that bank and city; the edit
		// screen then shows its name.
		shadowOf(branches).performItemClick(1);
		shadowOf(edit).receiveResult(toBranch, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("工商银行城东支行", text(edit, R.id.textViewSubbranchName));

		click(edit, R.id.buttonOk);
		waitFor(() -> server.oldRent.payees.size() == 1);
		JSONObject payee = server.oldRent.payees.values().iterator().next();
		assertEquals("张三", payee.getString("payeeName"));
		assertEquals("6222021234567890", payee.getString("payeeCardNo"));
		assertEquals(4, payee.getIntValue("payeeBank"));
		assertEquals("110100", payee.getString("payeeBankCity"));
		assertEquals("工商银行城东支行", payee.getString("payeeSubBankName"));
		// After saving, a dialog appears; its positive button closes the edit screen.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		click(ShadowDialog.getLatestDialog(), R.id.buttonPositive);
		assertTrue(edit.isFinishing());

		ListView accounts = Robolectric.buildActivity(MyChargeAccountActivity_.class).setup().get()
				.findViewById(R.id.listviewAccountList);
		waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1);
		assertEquals("张三", text(accounts, 0, R.id.textViewPayeeName));
		// The card number is listed in groups of four; trim drops the padding around it.
		assertEquals("6222 0212 3456 7890", text(accounts, 0, R.id.textViewCardNo).trim());
	}

	@Test
	public void aListedPayeeIsEditedKeepingItsCard() throws Exception {
		CheckChargeAccountActivity check = openListedPayee();
		click(check, R.id.relativeLayoutMoreMenu);
		click(ShadowDialog.getLatestDialog(), R.id.relativeLayoutCamera);
		// In this menu the camera-id row opens editing: the check screen finishes as it starts the
		// edit screen.
		assertTrue(check.isFinishing());
		EditChargeAccountActivity edit = Robolectric.buildActivity(EditChargeAccountActivity_.class,
				started(EditChargeAccountActivity_.class)).setup().get();
		waitFor(() -> shown(edit, R.id.relativeLayoutSubbranch));
		// The edit screen comes filled with the listed payee's card, shown grouped; only the name
		// is changed.
		assertEquals("6227 0012 3456 7890", text(edit, R.id.txtPayeeBankCardNo).trim());
		type(edit, R.id.txtPayeeName, "王五");
		click(edit, R.id.buttonOk);
		waitFor(() -> "王五".equals(server.oldRent.payees.get(1L).getString("payeeName")));
		// The card goes back to the server ungrouped and unchanged.
		assertEquals("6227001234567890", server.oldRent.payees.get(1L).getString("payeeCardNo"));
		// the app stores the server's answer after it arrives
		waitFor(() -> "王五".equals(UserService.getUserPayeeFromDb(db(), 1L).getPayeeName()));
	}

	@Test
	public void aListedPayeeIsDeletedAtTheServerAndHere() throws Exception {
		CheckChargeAccountActivity check = openListedPayee();
		click(check, R.id.relativeLayoutMoreMenu);
		click(ShadowDialog.getLatestDialog(), R.id.relativeLayoutAlbum);
		click(ShadowDialog.getLatestDialog(), R.id.buttonPositive);
		waitFor(() -> server.oldRent.payees.get(1L).getIntValue("isDeleted") == 1);
		waitFor(() -> UserService.getUserPayeeFromDb(db(), 1L) == null);
		// The last dialog shown carries the success message.
		assertEquals("删除账号成功", ((android.widget.TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.textViewMobile)).getText().toString());
	}

	@Test
	public void aCardAnotherPayeeHoldsIsRefusedBeforeSending() throws Exception {
		openListedPayee();
		// Built without an intent, so this is a new payee whose card equals the listed one; the
		// toast appears without any wait, and the server still holds only the seeded payee.
		EditChargeAccountActivity edit = Robolectric.buildActivity(EditChargeAccountActivity_.class).setup().get();
		type(edit, R.id.txtPayeeName, "赵六");
		type(edit, R.id.txtPayeeBankCardNo, "6227001234567890");
		click(edit, R.id.buttonOk);
		assertEquals("该银行卡号已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.oldRent.payees.size());
	}

	/** A payee the server holds, listed from it and opened from the list. */
	private CheckChargeAccountActivity openListedPayee() throws Exception {
		User user = oldSignedIn("13800000002");
		// Seeds the server directly with bank 12, province code 330000 and city code 330100, which
		// the check screen shows as 浙江省 杭州市.
		server.oldRent.savePayee(user, 0, "李四", 12, "6227001234567890", "330000", "330100", "建设银行营业部");
		MyChargeAccountActivity list = Robolectric.buildActivity(MyChargeAccountActivity_.class).setup().get();
		ListView accounts = list.findViewById(R.id.listviewAccountList);
		// The list fills from the server, so the click waits until the one payee has arrived.
		waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1);
		shadowOf(accounts).performItemClick(0);
		CheckChargeAccountActivity check = Robolectric.buildActivity(CheckChargeAccountActivity_.class,
				started(CheckChargeAccountActivity_.class)).setup().get();
		waitFor(() -> "李四".equals(text(check, R.id.textViewPayeeName)));
		assertEquals("浙江省 杭州市", text(check, R.id.txtPayeeBankAddr));
		assertEquals("建设银行营业部", text(check, R.id.txtPayeeSubbranch));
		return check;
	}

	private static String text(ListView list, int position, int id) {
		// Renders the row through the adapter with no recycled view and reads the text shown.
		return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
