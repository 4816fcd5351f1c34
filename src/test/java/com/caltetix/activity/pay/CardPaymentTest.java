/*
 * Pays an order by card through the old payment screens, then checks the server's and the phone's
 * records. Two paths are driven: a saved card, where an SMS code is requested and typed, and a new
 * card through the SDK activity, whose result is handed back to the calling screen by hand. The
 * server's paid flag and the SDK's static nextResultCode decide whether a payment goes through, so
 * tests set them before paying and the After method puts the code back. The user field, set by
 * orderWithoutCards, is shared with order() and the assertions.
 */
package com.caltetix.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.caltetix.BLL.RentService;
import com.caltetix.BLL.UserService;
import com.caltetix.OldServerTestCase;
import com.caltetix.activity.account.SafetyActivity;
import com.caltetix.activity.account.SafetyActivity_;
import com.caltetix.activity.order.OrderDetailActivity;
import com.caltetix.activity.order.OrderDetailActivity_;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.server.OldRent;
import com.caltetix.server.User;
import com.caltetix.wap.android.R;
import com.dallanex.creditcard.android.DallanexActivity;
import com.dallanex.quickpay.DallanexQuickPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying an order by card: with a saved card (SMS code) in full, back to the order shown paid;
 * a first payment through the quick-pay SDK in part, back to the payment of the rest; the stand-in
 * unpaid; another bank's card through the SDK, refused first while the order is in review; a wrong
 * SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest extends OldServerTestCase {
	/**
	 * Set by orderWithoutCards for each order made; order() and the SDK test read it afterwards.
	 */
	private User user;

	@After
	public void unpaidAgain() {
		// nextResultCode is static, so a code set by one test would carry into the next; 1001 is
		// put back after each test.
		DallanexQuickPay.nextResultCode = "1001";
	}

	@Test
	public void aSavedCardPaysInFullAndTheOrderShowsPaid() throws Exception {
		OldRent.Order order = order();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity_.class, toOrder(order)).setup().get();
		waitFor(() -> shown(detail, R.id.relativeLayoutPayDetail));
		// Pay on the detail starts the payment screen, built from that Intent inside the helper
		// call.
		click(detail, R.id.buttonPay);
		CreditCardPayActivity card = savedCardCodeSent(Robolectric.buildActivity(OnlinePayActivity_.class,
				started(OnlinePayActivity_.class)).setup().get());
		// Without this the bank does not confirm the deduction, as the failure-panel test shows.
		server.paid = true;
		// The code went to the phone of the second card, 13900000002, picked in savedCardCodeSent.
		type(card, R.id.edit_text_verify_code, server.lastCode("13900000002"));
		click(card, R.id.btn_pay_now);
		PayConfirmActivity confirm = Robolectric.buildActivity(PayConfirmActivity_.class, started(PayConfirmActivity_.class)).setup().get();
		waitFor(() -> shown(confirm, R.id.relativeLayoutSuccess));
		// Running the main looper two seconds ahead lets the confirmation's delayed step fire,
		// which starts the detail below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		OrderDetailActivity paid = Robolectric.buildActivity(OrderDetailActivity_.class, started(OrderDetailActivity_.class)).setup().get();
		waitFor(() -> "等待审核".equals(text(paid, R.id.textViewOrderState)));
		// The whole 3000 is paid, on the server and in the local rent record.
		assertEquals(0, order.paid().compareTo(order.amount()));
		assertEquals(3000, RentService.getRentPayedByOrderId(db(), order.id).doubleValue(), 0);
		// paid in full, the order goes to review and the server asks for owner verification
		SafetyActivity safety = Robolectric.buildActivity(SafetyActivity_.class).setup().get();
		assertEquals(View.VISIBLE, safety.findViewById(R.id.relativeLayoutIsOwner).getVisibility());
		assertEquals("等待提交认证", text(safety, R.id.textViewOwnerState));
	}

	@Test
	public void aFirstPaymentInPartThroughTheSdkLeavesTheRestToPay() throws Exception {
		OldRent.Order order = orderWithoutCards();
		OnlinePayActivity pay = Robolectric.buildActivity(OnlinePayActivity_.class, toOrder(order)).setup().get();
		// The amount is prefilled with what is still due; the wait covers its loading.
		waitFor(() -> "3000.00".equals(text(pay, R.id.editTextPayAmount)));
		assertEquals("支付", text(pay, R.id.textViewHeaderTitle));
		// A lone dot is not a positive amount and is refused with a toast at once.
		type(pay, R.id.editTextPayAmount, ".");
		click(pay, R.id.buttonRequestNetPay);
		assertEquals("支付金额必须大于0", ShadowToast.getTextOfLatestToast());
		// 1000 of the 3000, so 2000 is left to pay.
		type(pay, R.id.editTextPayAmount, "1000");
		click(pay, R.id.buttonRequestNetPay);
		CreditCardPayActivity card = Robolectric.buildActivity(CreditCardPayActivity_.class, started(CreditCardPayActivity_.class)).setup().get();
		click(card, R.id.text_view_service_agreement);
		// The agreement link opens its own page; only its title is checked.
		assertEquals("快捷支付服务协议", text(Robolectric.buildActivity(QuickPayServiceAgreementActivity_.class,
				started(QuickPayServiceAgreementActivity_.class)).setup().get(), R.id.textViewHeaderTitle));
		click(card, R.id.btn_choose_bank);
		// Each activity here is built on its own, so the bank list's result is passed back to the
		// card screen by hand.
		Intent toBanks = startedForResult(card, ChooseBankActivity_.class);
		ChooseBankActivity banks = Robolectric.buildActivity(ChooseBankActivity_.class, toBanks).setup().get();
		// The first bank in the list is picked; the result Intent carries the choice.
		shadowOf((ListView) banks.findViewById(R.id.list_view_bank)).performItemClick(0);
		shadowOf(card).receiveResult(toBanks, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		assertEquals("建设银行", text(card, R.id.text_view_bank_name));
		type(card, R.id.edit_text_username, "王小明");
		type(card, R.id.edit_text_id_card, "33010619900101123X");
		// With nextResultCode "0000" and the server paid, this payment is expected to succeed.
		DallanexQuickPay.nextResultCode = "0000";
		server.paid = true;
		click(card, R.id.btn_pay_now);
		Intent toSdk = startedForResult(card, DallanexActivity.class);
		Activity sdk = Robolectric.buildActivity(DallanexActivity.class, toSdk).setup().get();
		// The SDK's result code and Intent are passed back as they stand, so the card screen
		// handles whatever the SDK set.
		shadowOf(card).receiveResult(toSdk, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());

		PayConfirmActivity confirm = Robolectric.buildActivity(PayConfirmActivity_.class, started(PayConfirmActivity_.class)).setup().get();
		waitFor(() -> shown(confirm, R.id.relativeLayoutSuccess));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		OnlinePayActivity rest = Robolectric.buildActivity(OnlinePayActivity_.class, started(OnlinePayActivity_.class)).setup().get();
		// After the partial payment the screen for the rest opens with 2000 due and 1000 shown as
		// paid.
		waitFor(() -> "2000.00".equals(text(rest, R.id.editTextPayAmount)));
		assertEquals("1000.00", text(rest, R.id.textViewPayed));
		// Paying with a new card also passes the real-name check and saves the cardholder name
		// typed above.
		assertEquals(RealNameStateEnum.Pass.getCode(), user.realNameState);
		assertEquals("王小明", UserService.getUserFromDbByUserId(db(), user.id).getUserName());
	}

	@Test
	public void whatTheBankDidNotConfirmShowsTheFailurePanel() throws Exception {
		// server.paid stays false here, so the bank does not confirm the deduction.
		OldRent.Order order = order();
		CreditCardPayActivity card = savedCardCodeSent(Robolectric.buildActivity(OnlinePayActivity_.class, toOrder(order)).setup().get());
		type(card, R.id.edit_text_verify_code, server.lastCode("13900000002"));
		click(card, R.id.btn_pay_now);
		PayConfirmActivity confirm = Robolectric.buildActivity(PayConfirmActivity_.class, started(PayConfirmActivity_.class)).setup().get();
		waitFor(() -> shown(confirm, R.id.relativeLayoutFail));
		assertEquals("银行未确认扣款，支付未成功", text(confirm, R.id.textViewFail));
		// No payment is recorded, and the repay button returns to this order's detail.
		assertTrue(order.payments.isEmpty());
		click(confirm, R.id.buttonRePay);
		assertEquals(order.id, started(OrderDetailActivity_.class).getLongExtra("orderId", 0));
	}

	/**
	 * The w480dp-h800dp screen places the payment button below the bank list, out of view until
	 * scrolled.
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void anotherBanksCardPaysThroughTheSdkFromBelowTheBankList() throws Exception {
		OldRent.Order order = orderWithoutCards();
		ChooseBankActivity banks = Robolectric.buildActivity(ChooseBankActivity_.class,
				toOrder(order).putExtra("payAmount", "3000")).setup().get();
		// The button's grandparent is the view scrolled below; scrolling to the button's bottom
		// brings it into view.
		View button = banks.findViewById(R.id.btn_payment);
		// below the whole bank list, the button shows once the screen is scrolled down
		assertFalse(button.getGlobalVisibleRect(new Rect()));
		((View) button.getParent().getParent()).scrollTo(0, button.getBottom());
		assertTrue(button.getGlobalVisibleRect(new Rect()));
		// refused while the order is in review, the screen is free again
		order.order.put("orderState", OldRent.ORDER_AUDITING);
		// The order is set to in review just before, so this payment is refused; the toast and the
		// closed dialog show the screen is usable again.
		click(banks, R.id.btn_payment);
		waitFor(() -> ShadowToast.showedToast("该订单无需支付"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Back to normal state, the same button now goes through the SDK.
		order.order.put("orderState", OldRent.ORDER_NOMAL);
		DallanexQuickPay.nextResultCode = "0000";
		server.paid = true;
		click(banks, R.id.btn_payment);
		Intent toSdk = startedForResult(banks, DallanexActivity.class);
		Activity sdk = Robolectric.buildActivity(DallanexActivity.class, toSdk).setup().get();
		shadowOf(banks).receiveResult(toSdk, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		PayConfirmActivity confirm = Robolectric.buildActivity(PayConfirmActivity_.class, started(PayConfirmActivity_.class)).setup().get();
		waitFor(() -> shown(confirm, R.id.relativeLayoutSuccess));
		assertEquals(0, order.paid().compareTo(order.amount()));
	}

	@Test
	public void aWrongSmsCodeIsRefused() throws Exception {
		OldRent.Order order = order();
		CreditCardPayActivity card = savedCardCodeSent(Robolectric.buildActivity(OnlinePayActivity_.class, toOrder(order)).setup().get());
		server.paid = true;
		// A code surely different from the one sent; the payment must fail with both toasts, start
		// no screen and confirm no trade.
		type(card, R.id.edit_text_verify_code, "000000".equals(server.lastCode("13900000002")) ? "111111" : "000000");
		click(card, R.id.btn_pay_now);
		waitFor(() -> ShadowToast.showedToast("支付失败"));
		assertTrue(ShadowToast.showedToast("验证码错误"));
		assertNull(shadowOf(card).getNextStartedActivity());
		assertTrue(server.oldRent.trades.values().stream().noneMatch(t -> t.confirmed));
	}

	/**
	 * Among the two cards of one bank saved for the user, picks the second and asks for its SMS
	 * code for the whole amount.
	 */
	private CreditCardPayActivity savedCardCodeSent(OnlinePayActivity pay) throws Exception {
		ListView cards = pay.findViewById(R.id.card_list);
		// Both saved cards and the amount must be loaded before a card is chosen.
		waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
		waitFor(() -> "3000.00".equals(text(pay, R.id.editTextPayAmount)));
		// Position 1 is the second card, ending 5678, with phone 13900000002, which the screen
		// shows masked.
		shadowOf(cards).performItemClick(1);
		click(pay, R.id.buttonRequestNetPay);
		CreditCardPayActivity card = Robolectric.buildActivity(CreditCardPayActivity_.class, started(CreditCardPayActivity_.class)).setup().get();
		assertEquals("建设银行(***5678)", text(card, R.id.text_view_credit_card_info));
		assertEquals("139****0002", text(card, R.id.text_view_phone));
		click(card, R.id.btn_get_verify_code);
		// The code request reaches the server asynchronously, so the test waits for a code stored
		// under that phone.
		waitFor(() -> server.lastCode("13900000002") != null);
		return card;
	}

	/** A stored unpaid order of 3000 and, saved for its user, two quick-pay cards of 建设银行. */
	private OldRent.Order order() throws Exception {
		OldRent.Order order = orderWithoutCards();
		// Both cards use bank value 12 and differ in last four digits and phone; the second is the
		// one the tests pick.
		server.oldRent.addCard(user, 12, "1234", "13900000001");
		server.oldRent.addCard(user, 12, "5678", "13900000002");
		return order;
	}

	private OldRent.Order orderWithoutCards() throws Exception {
		// Signs in a new user on each call and keeps it in the user field for the card setup and
		// later checks.
		user = oldSignedIn("13800000041");
		// Same lease dates as the other order tests, giving an order of 3000 in all.
		OldRent.Order order = ordered(user, 0, "2025-03-01", "2026-03-01", "2025-03-01", "2025-06-01");
		stored(order);
		return order;
	}

	private static Intent toOrder(OldRent.Order order) {
		return new Intent().putExtra("orderId", order.id);
	}
}
