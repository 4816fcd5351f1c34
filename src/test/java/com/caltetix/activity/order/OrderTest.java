/*
 * Checks the old order screens against orders built on the server and copied to the phone's
 * database. It covers the detail page and cancelling, the detail reloaded after payment, each
 * label of the state page, a to-do notice opening the photo upload, adding rent photos, correcting
 * a payee the bank refused, and the deposit list. Every test makes its order through order(paid),
 * which reuses the store's first user or signs one in and then stores the order; screens are
 * opened with only the order id as extra. Assertions read both the server's JSON for the order and
 * RentService's reads of the local database.
 */
package com.caltetix.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.caltetix.BLL.RentService;
import com.caltetix.OldServerTestCase;
import com.caltetix.activity.ToDoListActivity;
import com.caltetix.activity.ToDoListActivity_;
import com.caltetix.core.enums.ModifyPayeeStateEnum;
import com.caltetix.server.OldRent;
import com.caltetix.server.User;
import com.caltetix.wap.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old generation's orders: the detail and its cancelling, the state page, rent papers for an
 * order that needs them, a corrected payee, the to-do list and the deposit list.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends OldServerTestCase {

	@Test
	public void anUnpaidOrdersDetailCancelsIt() throws Exception {
		// Unpaid, so the pay panel is present; the wait covers the detail loading after setup.
		OldRent.Order order = order(null);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity_.class, toOrder(order)).setup().get();
		waitFor(() -> shown(detail, R.id.relativeLayoutPayDetail));
		// 3000 is the order's whole amount; the payee shows a name with the last four digits of
		// the card.
		assertEquals("¥3000.00", text(detail, R.id.textViewTotalAmount));
		assertEquals("李四(尾号 7890)", text(detail, R.id.textViewPayeeName));
		click(detail, R.id.btnMoreOpt);
		// In the options dialog the relativeLayoutAlbum row is the one that leads to cancelling
		// here; the next dialog's positive button confirms it.
		click(ShadowDialog.getLatestDialog(), R.id.relativeLayoutAlbum);
		click(ShadowDialog.getLatestDialog(), R.id.buttonPositive);
		waitFor(() -> "已取消".equals(text(detail, R.id.textViewOrderState)));
		// Cancelling is checked three ways: the server's order state, the pay panel gone, and the
		// state in the local order record.
		assertEquals(OldRent.ORDER_USER_CANCLE, order.order.getIntValue("orderState"));
		assertTrue(!shown(detail, R.id.relativeLayoutPayDetail));
		assertEquals(OldRent.ORDER_USER_CANCLE, RentService.getOrderRecordByOrderId(db(), order.id).getOrderState());
	}

	@Test
	public void aPaidOrdersDetailNoLongerOffersToPayWhenShownAgain() throws Exception {
		OldRent.Order order = order(null);
		ActivityController<OrderDetailActivity_> shownAgain = Robolectric.buildActivity(OrderDetailActivity_.class, toOrder(order)).setup();
		OrderDetailActivity detail = shownAgain.get();
		waitFor(() -> shown(detail, R.id.relativeLayoutPayDetail));
		// Paid in full while the screen is open, for the store's first user; stored then copies
		// the new state to the phone.
		server.oldRent.pay(order, new BigDecimal("3000"), server.store.users.values().iterator().next().id, 4);
		stored(order);
		// Pause, stop and restart walk the same activity back to the front, so the test checks
		// that the screen reloads on return, not only when created.
		shownAgain.pause().stop().restart();
		// The state panel is awaited first so the pay panel's absence is checked after the reload,
		// not before it.
		waitFor(() -> shown(detail, R.id.relativeLayoutOrderState));
		assertTrue(!shown(detail, R.id.relativeLayoutPayDetail));
	}

	@Test
	public void theStatePageDrawsEachState() throws Exception {
		// Unpaid: the second label offers to pay and a creation time is filled in.
		OrderStateActivity unpaid = statePage(order(null));
		assertEquals("付款", text(unpaid, R.id.textViewOrderState2));
		assertTrue(!text(unpaid, R.id.textViewtextViewOrderState1CreateTime).isEmpty());

		OldRent.Order cancelled = order(null);
		OldRent.state(cancelled, OldRent.ORDER_USER_CANCLE, OldRent.CAPITAL_NOMAL);
		assertEquals("用户取消", text(statePage(cancelled), R.id.textViewOrderState2));

		// 1000 paid of 3000, then cancelled while the money is withdrawing: the page shows payment
		// details, a refunding label and one payment row.
		OldRent.Order refunding = order("1000");
		OldRent.state(refunding, OldRent.ORDER_USER_CANCLE, OldRent.CAPITAL_WITHDRAWING);
		OrderStateActivity page = statePage(refunding);
		assertEquals("付款明细", text(page, R.id.textViewOrderState2));
		assertEquals("退款中", text(page, R.id.textViewOrderState4));
		ListView records = page.findViewById(R.id.list_view_pay_records);
		assertEquals(1, records.getAdapter().getCount());

		OldRent.Order passed = order("3000");
		// State 4 with the capital paid by the user shows the review as passed in the third label.
		OldRent.state(passed, 4, OldRent.CAPITAL_USER_PAYED);
		assertEquals("审核通过", text(statePage(passed), R.id.textViewOrderState3));
	}

	@Test
	public void aToDoNoticeOpensItsScreenWithItsOrderAndIsRead() throws Exception {
		OldRent.Order order = order("3000");
		// Paid in full, the order needs rent papers, which is what the last notice is expected to
		// ask for.
		ToDoListActivity todo = Robolectric.buildActivity(ToDoListActivity_.class).setup().get();
		ListView notices = todo.findViewById(R.id.listviewToDoList);
		waitFor(() -> notices.getAdapter() != null);
		// This order's notice is taken as the list's last item, so other notices may come before
		// it.
		int upload = notices.getAdapter().getCount() - 1;
		assertEquals("订单" + order.id + ",需要提交租房合同等资料", ((com.caltetix.entity.NoticeObject) notices.getAdapter().getItem(upload)).getDesc());
		// Clicking it must start the photo screen with the order id and mark the local rent record
		// as read.
		shadowOf(notices).performItemClick(upload);
		assertEquals(order.id, started(AddPhotoActivity_.class).getLongExtra("orderId", 0));
		assertTrue(RentService.getRentRecordByOrderId(db(), order.id).isReaded());
	}

	@Test
	public void rentPhotosAreAddedToAnOrderThatNeedsThem() throws Exception {
		OldRent.Order order = order("3000");
		// Precondition: this paid order still needs rent images.
		assertEquals(1, order.rent.getIntValue("isNeedRentImg"));
		AddPhotoActivity add = Robolectric.buildActivity(AddPhotoActivity_.class, toOrder(order)).setup().get();
		click(add, R.id.btnTakePhoto);
		click(ShadowDialog.getLatestDialog(), R.id.relativeLayoutAlbum);
		// The album is opened for a result, answered directly below with a file Uri instead of
		// running a gallery.
		Intent toAlbum = shadowOf(add).getNextStartedActivityForResult().intent;
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "papers.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A small valid PNG, 40 by 30, written to the cache so the screen has a real image to
			// read.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering the result starts the upload; the success toast marks its end before saving.
		shadowOf(add).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		click(add, R.id.btnSaveUpload);
		// Saving clears the server's need flag and links exactly one image, stored with category
		// 5.
		waitFor(() -> order.rent.getIntValue("isNeedRentImg") == 0);
		assertEquals(1, order.images.size());
		assertEquals(5, server.store.images.get(order.images.get(0)).category);
		// The local copy of the flag is updated separately, hence its own wait.
		waitFor(() -> RentService.getRentRecordByOrderId(db(), order.id).isNeedRentImg() == 0);
	}

	@Test
	public void aPayeeTheBankRefusedIsCorrected() throws Exception {
		OldRent.Order order = order("3000");
		OldRent.state(order, 4, OldRent.CAPITAL_USER_PAYED);
		// payeeRefused marks the order with the bank's reason; the mark is turned into an org.json
		// object, the form parseOrderFinancialMark2Db takes, before it goes into the local
		// database.
		JSONObject mark = new JSONObject(server.oldRent.payeeRefused(order, "卡号有误").toJSONString());
		stored(order);
		RentService.parseOrderFinancialMark2Db(db(), new JSONArray().put(mark));
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity_.class, toOrder(order)).setup().get();
		// With the mark stored locally, the detail shows a tip leading to the payee correction.
		waitFor(() -> shown(detail, R.id.relativeLayoutTip));
		assertEquals("修改收款账户", text(detail, R.id.textViewTipTitle));
		click(detail, R.id.relativeLayoutTip);
		ModifyPayeeActivity modify = Robolectric.buildActivity(ModifyPayeeActivity_.class, started(ModifyPayeeActivity_.class)).setup().get();
		// The correction screen loads the payee's name from the order; only the card number is
		// changed.
		waitFor(() -> "李四".equals(text(modify, R.id.txtPayeeName)));
		type(modify, R.id.txtPayeeBankCardNo, "6227009876543210");
		click(modify, R.id.btnSaveModifyPayee);
		// The server's mark moves to state 4 on the correction; the new card is then checked on
		// the server and, awaited separately, in the phone's database, where the mark reads
		// USER_MODIFIED.
		waitFor(() -> order.mark.getIntValue("modifyPayeeState") == 4);
		assertEquals("6227009876543210", order.order.getString("payeeCardNo"));
		waitFor(() -> "6227009876543210".equals(RentService.getOrderRecordByOrderId(db(), order.id).getPayeeCardNo()));
		assertEquals(ModifyPayeeStateEnum.USER_MODIFIED.getValue(),
				((com.caltetix.dbmodels.rent.OrderFinancialMark) RentService.getOrderDetailByOrderId(db(), order.id)
						.get("orderFinancialMark")).getModifyPayeeState());
	}

	@Test
	public void theDepositListShowsPaidDeposits() throws Exception {
		OldRent.Order order = order("3000");
		// A deposit of 500 in state 2 on the order; stored copies it, so the deposit list has
		// exactly one row.
		order.rent.put("earnestMoney", 500);
		order.rent.put("earnestState", 2);
		stored(order);
		EarnestListActivity deposits = Robolectric.buildActivity(EarnestListActivity_.class).setup().get();
		ListView list = deposits.findViewById(R.id.listviewToDoList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row is made by the adapter directly, without laying out the list; the money reads as
		// a double's string.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("500.0", ((android.widget.TextView) row.findViewById(R.id.textViewMoney)).getText().toString());
		assertEquals("已支付", ((android.widget.TextView) row.findViewById(R.id.textViewEarnestState)).getText().toString());
	}

	/** A stored order of the signed-in user (3000 in all, no contract), with this much paid. */
	private OldRent.Order order(String paid) throws Exception {
		// The first call in a test signs a user in; later calls reuse that user, so all orders of
		// a test share one account.
		User user = server.store.users.isEmpty() ? oldSignedIn("13800000031") : server.store.users.values().iterator().next();
		// Every order gets the same lease dates, so orders differ only through paid and
		// OldRent.state.
		OldRent.Order order = ordered(user, 0, "2025-03-01", "2026-03-01", "2025-03-01", "2025-06-01");
		if (paid != null) {
			// A null paid leaves the order unpaid; otherwise the payment is recorded before
			// storing, so the phone's copy already holds it.
			server.oldRent.pay(order, new BigDecimal(paid), user.id, 4);
		}
		stored(order);
		return order;
	}

	/**
	 * Stores again even if the caller already did, so any state change since then is copied before
	 * the page reads it.
	 */
	private OrderStateActivity statePage(OldRent.Order order) throws Exception {
		stored(order);
		return Robolectric.buildActivity(OrderStateActivity_.class, toOrder(order)).setup().get();
	}

	/**
	 * The detail, state and photo screens all take only the "orderId" long extra.
	 */
	private static Intent toOrder(OldRent.Order order) {
		return new Intent().putExtra("orderId", order.id);
	}
}
