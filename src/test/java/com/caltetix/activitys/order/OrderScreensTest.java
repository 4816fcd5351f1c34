/*
 * Checks the bill screens against orders made through the BillingTestCase helpers. It covers the
 * three tabs of the orders screen, an order's detail and what its buttons open, cancelling, and
 * the trading status and payment voucher of a paid order. Where a test needs a state the app does
 * not produce itself, the order is set directly on the server's records under the store's lock.
 * Detail screens are opened with the orderNo extra and used once that number shows. Row counts
 * read the adapter wrapped behind the list's header and footer views.
 */
package com.caltetix.activitys.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.support.v4.view.ViewPager;

import com.caltetix.BillingTestCase;
import com.caltetix.activitys.CheckoutCounterActivity;
import com.caltetix.activitys.payrent.FillInHouseContractActivity_;
import com.caltetix.fragments.AllOrderFragment;
import com.caltetix.fragments.CompleteOrderFragment;
import com.caltetix.fragments.ProcessingOrderFragment;
import com.caltetix.mars.R;
import com.caltetix.server.Billing;
import com.caltetix.server.Leases;
import com.caltetix.views.dialog.TransactionDetailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My bills: the three tabs, an order's detail (pay again, cancel), its trading status and its
 * voucher.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest extends BillingTestCase {

    @Test
    public void theTabsListPaidAndUnpaidOrdersApartAndLoadMore() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 1000, 12, 1);
        // Eleven orders are made on successive plans of one lease, and the first four are paid.
        for (int cycle = 1; cycle <= 11; cycle++) {
            Billing.Order o = order(lease.plan(cycle), Billing.FIVE_DAY);
            if (cycle <= 4) {
                pay(o, "1000");
            }
        }
        MyOrderActivity bills = Robolectric.buildActivity(MyOrderActivity_.class).setup().get();
        ListView all = list(AllOrderFragment.getInstance().getView());
        ListView processing = list(ProcessingOrderFragment.getInstance().getView());
        // The all tab shows its first page, 10 of the 11 orders, and the processing tab shows the
        // 7 left unpaid.
        waitFor(() -> rows(all) == 10 && rows(processing) == 7);

        // load more: the footer at the end of the list
        all.getAdapter().getView(all.getCount() - 1, null, all).performClick();
        // Only after the footer tap does the all tab hold all 11 orders.
        waitFor(() -> rows(all) == 11);

        ((ViewPager) bills.findViewById(R.id.vPager)).setCurrentItem(2);
        // Tab 2 is the completed tab; the looper runs so its fragment's view exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView complete = list(CompleteOrderFragment.getInstance().getView());
        // The 4 paid orders are listed as completed.
        waitFor(() -> rows(complete) == 4);
        // Child 0 is the header row, so child 1 is the first order in each list.
        assertEquals("等待客服确认中", text(complete.getChildAt(1), R.id.statusContent));
        assertEquals("等待付款", text(processing.getChildAt(1), R.id.statusContent));

        // Position 1 is the first order, so the detail intent carries the orderNo of the user's
        // first order.
        processing.performItemClick(processing.getChildAt(1), 1, 0);
        Intent detail = shadowOf(bills).getNextStartedActivity();
        assertEquals(server.billing.ordersOf(user).get(0).orderNo, detail.getStringExtra("orderNo"));
    }

    @Test
    public void anUnpaidOrdersDetailPaysAgainAtTheCheckoutCounter() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        // Of the 9045 due, 1000 is paid, which leaves 8045.
        pay(order, "1000");
        final OrderDetailActivity detail = detail(order);
        // The status line gives the amount paid so far, and the pay line gives what remains.
        assertEquals("已付 1000.0 元 >", text(detail, R.id.statusContent));
        assertEquals("8045.0元", text(detail, R.id.payContent));
        detail.findViewById(R.id.btn_transaction_bill).performClick();
        // The checkout screen starts after a reply, so the test waits for it to be queued.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        CheckoutCounterActivity checkout = next(detail);
        // The checkout counter is prefilled with the 8045 still owed.
        assertEquals("8045.0", text(checkout, R.id.payAmountEditText));
    }

    @Test
    public void anOrderPaidForALeaseWithoutContractAsksForItAndOpensItsEditor() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        // The full 9045 is paid.
        pay(order, "9045");
        final OrderDetailActivity detail = detail(order);
        // Opening this paid order's detail shows a TransactionDetailDialog at once, and its add
        // button opens the house contract editor.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof TransactionDetailDialog);
        ask.findViewById(R.id.addButton).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(FillInHouseContractActivity_.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledOrderShowsItsStateAndOnePassedOffersTheHotline() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 6, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        final OrderDetailActivity detail = detail(order);
        // The more button offers cancelling; confirming cancels the order and closes the detail.
        detail.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Billing.ORDER_USER_CANCEL, order.orderState);
        OrderDetailActivity cancelled = detail(order);
        // A cancelled order's detail shows the user-cancel status and hides the pay button.
        assertEquals("用户取消 >", text(cancelled, R.id.statusContent));
        assertEquals(View.GONE, cancelled.findViewById(R.id.payButton).getVisibility());

        // passed by customer service: cancelling is a call to them
        Billing.Order passed = order(lease.plan(2), Billing.NEXT_DAY);
        pay(passed, "6030");
        // The state is changed under the store's lock, since the server works on the same records
        // while the screens run.
        synchronized (server.store) {
            passed.orderState = Billing.ORDER_SUCCESS;
        }
        OrderDetailActivity paidOut = detail(passed);
        paidOut.findViewById(R.id.more).performClick();
        // For an order already passed, confirming the cancel does not cancel it but raises a
        // second dialog that points to customer service.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("您的订单已通过，进入打款流程，如需取消，请联系客服电话400-000-0000",
                text(call.getWindow().getDecorView(), R.id.centerMsg));
    }

    @Test
    public void aPaidOrdersTradingStatusAndVoucher() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        // Two payments of 4000 and 5045 make up the 9045 due.
        pay(order, "4000");
        pay(order, "5045");
        // Set by hand to a passed, accounted order with a payout time, which the detail shows as a
        // completed trade.
        synchronized (server.store) {
            order.orderState = Billing.ORDER_SUCCESS;
            order.payStatus = Billing.PAY_ACCOUNTED;
            order.payoutTime = new Date();
        }
        final OrderDetailActivity detail = detail(order);
        assertEquals("交易完成 >", text(detail, R.id.statusContent));
        // Tapping the status opens the trading status screen, which fills once its reply lands.
        detail.findViewById(R.id.statusContent).performClick();
        final TradingStatusActivity status = next(detail);
        waitFor(() -> !text(status, R.id.createOrderTimeContent).isEmpty());
        ListView payments = status.findViewById(R.id.orderPaymentListView);
        // There is one row per payment, and the first was made by card.
        assertEquals(2, payments.getAdapter().getCount());
        assertEquals(Billing.CARD, text(payments.getAdapter().getView(0, null, payments), R.id.channelNameContent));
        assertEquals("已付款", text(status, R.id.bankStatusContent));

        // For a completed order, the bill button becomes the voucher button and opens the proof
        // screen instead of the checkout counter.
        assertEquals("租房凭证", text(detail, R.id.payMsg));
        detail.findViewById(R.id.btn_transaction_bill).performClick();
        final PayProofActivity proof = next(detail);
        waitFor(() -> !text(proof, R.id.billingNumContent).isEmpty());
        assertEquals(order.orderNo, text(proof, R.id.billingNumContent));
        assertEquals("王房东 (建设银行 ***0123)", text(proof, R.id.payeeAccountContent));
        // The proof shows the order number, the payee's bank account and the full 9045.
        assertEquals("9045.0元", text(proof, R.id.amountContent));
        proof.findViewById(R.id.bt_savepayproof).performClick();
        // Saving the voucher reports success by toast.
        assertEquals("已保存到相册", toast());
    }

    private OrderDetailActivity detail(Billing.Order order) throws Exception {
        Intent intent = new Intent().putExtra("orderNo", order.orderNo);
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity_.class, intent).setup().get();
        // The order number is filled from the server's reply, so its presence means the detail has
        // loaded.
        waitFor(() -> !text(detail, R.id.orderNumContent).isEmpty());
        return detail;
    }

    private static ListView list(View tab) {
        return tab.findViewById(R.id.ordersListView);
    }

    /**
     * Counts only the orders, leaving out the header and footer rows that the list's own count
     * includes.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
