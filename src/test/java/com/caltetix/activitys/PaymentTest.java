/*
 * Runs orders through the checkout counter by each payment channel and checks both the result
 * screens and the order kept by the billing server. The payment SDKs are steered through static
 * fields (DallanexQuickPay.nextResultCode, WXAPIFactory.nextPayErrCode), and the server through
 * server.paid; all are set before the tap that reaches them. Screens are chained with next(),
 * which takes the intent a screen started and builds that activity. Server replies are awaited
 * with waitFor. payByNewCard holds the shared card route, so the first two tests differ only in
 * the answers they set up.
 */
package com.caltetix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.caltetix.BillingTestCase;
import com.caltetix.mars.R;
import com.caltetix.server.Billing;
import com.caltetix.server.Leases;
import com.caltetix.wap.android.wxapi.WXPayEntryActivity;
import com.dallanex.quickpay.DallanexQuickPay;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying an order at the checkout counter: by card through the quick-pay SDK, by a bound card and
 * SMS code, by Alipay and by WeChat; what the server confirms is what counts.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends BillingTestCase {

    @Test
    public void aCardPaymentTakenReachesTheSuccessPanelAndTheHomeRowShowsThePaidMoney() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        // The SDK answer and the server's paid flag are set before paying; the next test leaves
        // both at their defaults and gets the user-cancelled failure instead.
        DallanexQuickPay.nextResultCode = "0000";
        server.paid = true;
        PayResultActivity result = payByNewCard(order, "3000");
        waitFor(() -> result.findViewById(R.id.successDialog).getVisibility() == View.VISIBLE);
        // assertEquals on BigDecimal compares scale as well, so the paid money must be exactly
        // 3000.00 here and exactly BigDecimal.ZERO in the failure test.
        assertEquals(new BigDecimal("3000.00"), order.paidMoney);
        // paid in part: after a moment the payment goes on the cashier and the counter comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // cashier is static on CheckoutCounterActivity, so it is read without holding a counter
        // instance.
        assertEquals(3000.0, CheckoutCounterActivity.cashier.getPaidMoney(), 0);
        assertTrue(result.isFinishing());

        // A new home screen reads the order from the server, so the part-paid row shows the
        // 3000.00 paid and offers to continue paying.
        final MainActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor(() -> home.findViewById(R.id.paydAmountContent) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.paydLinearLayout).getVisibility());
        assertEquals("3000.00", text(home, R.id.paydAmountContent));
        assertEquals("继续支付", text(home, R.id.payButton));
    }

    @Test
    public void aCardPaymentNotTakenShowsTheFailure() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        PayResultActivity result = payByNewCard(order, "3000");
        assertEquals(View.VISIBLE, result.findViewById(R.id.failDialog).getVisibility());
        assertEquals("用户取消付款！", text(result, R.id.failContent));
        assertEquals(BigDecimal.ZERO, order.paidMoney);
    }

    @Test
    public void aBoundCardPaysWithTheSmsCodeSentToItsMobile() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        // The card is bound on the server before any screen opens, so the payment screen can offer
        // it behind its history button.
        server.billing.bindCard(user, 12, "建设银行 尾号1234", "13900139000");
        server.paid = true;
        CheckoutCounterActivity checkout = checkout(order);
        checkout.findViewById(R.id.imageViewQuickPay).performClick();
        checkout.findViewById(R.id.btn_pay).performClick();
        PaymentActivity payment = next(checkout);
        payment.findViewById(R.id.historyButton).performClick();
        payment.findViewById(R.id.goPay).performClick();
        PayByCodeActivity byCode = next(payment);
        assertEquals("建设银行 尾号1234", text(byCode, R.id.bankInfo));
        byCode.findViewById(R.id.sendCodeButton).performClick();
        // The SMS code exists only on the server once sent; the test reads it back by mobile and
        // types it, as a user would from the message.
        waitFor(() -> server.lastCode("13900139000") != null);
        ((EditText) byCode.findViewById(R.id.codeEditText)).setText(server.lastCode("13900139000"));
        byCode.findViewById(R.id.next_btn).performClick();
        // peekNextStartedActivity only looks at the intent, and next(byCode) below then takes that
        // same intent.
        waitFor(() -> shadowOf(byCode).peekNextStartedActivity() != null);
        PayResultActivity result = next(byCode);
        assertEquals(View.VISIBLE, result.findViewById(R.id.successDialog).getVisibility());
        // A signum of zero means nothing is left to pay on the order.
        assertEquals(0, order.remaining().signum());
    }

    @Test
    public void alipayPaidAndConfirmedByTheServerPaysTheOrder() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        PayResultActivity result = paidByAlipay(order);
        assertEquals(0, order.remaining().signum());
        // The single payment recorded on the order carries the Alipay channel.
        assertEquals(Billing.ALIPAY, order.payments.get(0).channel);
        // paid in full by a user without real name: the way to it
        assertEquals(View.VISIBLE, result.findViewById(R.id.realNameArea).getVisibility());
    }

    @Test
    public void weChatCancelledShowsItsFailureAndPaidShowsSuccess() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        CheckoutCounterActivity checkout = checkout(order);
        // With no WeChat error code set yet, the first attempt comes back cancelled.
        checkout.findViewById(R.id.imageViewWechat).performClick();
        checkout.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        WXPayEntryActivity cancelled = next(checkout);
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.failDialog).getVisibility());
        assertEquals("用户取消付款！", text(cancelled, R.id.failContent));

        // Error code 0 together with server.paid makes the second tap on the same counter succeed;
        // the result screen waits on the server, so the checks start once its waiting dialog is
        // gone.
        WXAPIFactory.nextPayErrCode = 0;
        server.paid = true;
        checkout.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        WXPayEntryActivity paid = next(checkout);
        waitFor(() -> paid.findViewById(R.id.waitingDialog).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.successDialog).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.failDialog).getVisibility());
        assertEquals(Billing.WECHAT, order.payments.get(0).channel);
        assertEquals(0, order.remaining().signum());
    }

    @Test
    public void moreThanRemainsIsRefusedAndAServerRefusalShowsItsMessage() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        // After 5000 is paid, the amount field is prefilled with what remains, 4045.0, and refuses
        // more: typing 4046 leaves it at 4045.0.
        pay(order, "5000");
        CheckoutCounterActivity checkout = checkout(order);
        EditText amount = checkout.findViewById(R.id.payAmountEditText);
        assertEquals("4045.0", amount.getText().toString());
        amount.setText("4046");
        assertEquals("4045.0", amount.getText().toString());

        // The cancel is made under server.store's lock, so it cannot interleave with the server's
        // handling of the app's requests.
        synchronized (server.store) {
            server.billing.cancel(order);
        }
        checkout.findViewById(R.id.imageViewAlipay).performClick();
        checkout.findViewById(R.id.btn_pay).performClick();
        // The server refuses to take payment on a cancelled order; its message reaches the user as
        // a toast, and no payment screen starts.
        waitFor(() -> "当前订单不存在".equals(toast()));
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    /** Checkout counter, quick pay, a new card of 建设银行, the SDK's answer, the result screen. */
    private PayResultActivity payByNewCard(Billing.Order order, String amount) throws Exception {
        // The amount is typed before quick pay is chosen, so the SDK is asked for exactly this
        // amount.
        CheckoutCounterActivity checkout = checkout(order);
        ((EditText) checkout.findViewById(R.id.payAmountEditText)).setText(amount);
        checkout.findViewById(R.id.imageViewQuickPay).performClick();
        checkout.findViewById(R.id.btn_pay).performClick();
        PaymentActivity payment = next(checkout);
        payment.findViewById(R.id.bankView).performClick();
        // The bank picker's answer is handed back directly: receiveResult delivers RESULT_OK with
        // bankId 12, as if the picker had returned it.
        shadowOf(payment).receiveResult(shadowOf(payment).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("bankId", 12));
        ((EditText) payment.findViewById(R.id.userNameEditText)).setText("张三");
        ((EditText) payment.findViewById(R.id.idCardEditText)).setText("330106199001011234");
        // The agreement link only opens its screen; popping that intent here leaves the SDK's
        // intent as the next one after goPay.
        payment.findViewById(R.id.serviceAgreement).performClick();
        assertEquals(ServiceAgreementActivity_.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        payment.findViewById(R.id.goPay).performClick();
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent sdk = shadowOf(payment).getNextStartedActivity();
        // The SDK activity named in the intent is built with that intent, and its result code and
        // result intent are fed back to the payment screen, which then starts the result screen
        // that next(payment) returns.
        ActivityController<Activity> quickPay = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(sdk.getComponent().getClassName()), sdk).setup();
        shadowOf(payment).receiveResult(sdk, shadowOf(quickPay.get()).getResultCode(), shadowOf(quickPay.get()).getResultIntent());
        return next(payment);
    }
}
