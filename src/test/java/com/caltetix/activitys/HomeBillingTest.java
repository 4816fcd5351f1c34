/*
 * Drives the home screen, the arrival time chooser and the checkout counter through Robolectric,
 * with leases, coupons, orders and payments arranged on the billing server inherited from
 * BillingTestCase before each activity is built. Most tests follow home, then chooseArrival, then
 * backHome: the chooser is opened from the home row, a picker is clicked, and its result is fed
 * back to home through receiveResult. Paying then starts the checkout counter, whose amounts are
 * compared with the plan amount plus the arrival fee, less coupons and earlier payments. Home
 * shows a dialog at launch, which home() and several tests dismiss before touching the rows.
 */
package com.caltetix.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.caltetix.BillingTestCase;
import com.caltetix.adapters.CouponAdapter;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.marsbase.entitys.HomeData;
import com.caltetix.server.Billing;
import com.caltetix.server.Leases;
import com.caltetix.views.dialog.MiddleDialog;
import com.caltetix.views.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen of a user with leases: each lease's current billing plan, the cycle switch,
 * the arrival time and coupon, and paying (order made, checkout counter opened).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBillingTest extends BillingTestCase {

    @Test
    public void homeShowsTheLeasesPlanAndAmount() throws Exception {
        lease("翠苑一区3幢", 3000, 12, 3);
        final MainActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // This relies on a dialog having been shown at launch; with none, getLatestDialog returns
        // null and the call throws.
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> home.findViewById(R.id.amountContent) != null);
        // ￥9000 equals 3000 × 3 from the lease arguments.
        assertEquals("￥9000", text(home, R.id.amountContent));
        assertEquals("第1期", text(home, R.id.currentBillingCycleContent));
        assertEquals("王房东", text(home, R.id.payeeNameContent));
    }

    @Test
    public void aCycleChosenReloadsTheRowWithThatCyclesPlan() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 12, 3);
        final MainActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> home.findViewById(R.id.billingCyclePicker) != null);
        home.findViewById(R.id.billingCyclePicker).performClick();
        Dialog cycles = ShadowDialog.getLatestDialog();
        ((WheelView) cycles.findViewById(R.id.billingCycle)).setCurrentItem(2, false, true);
        cycles.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "第3期".equals(text(home, R.id.currentBillingCycleContent)));
        // Only the dates follow the chosen cycle; the amount is expected to stay ￥9000.
        assertEquals(lease.plan(3).beginEnd(), text(home, R.id.beginEndDateContent));
        assertEquals("￥9000", text(home, R.id.amountContent));
    }

    @Test
    public void theArrivalTimeAndCouponChosenComeBackToTheRow() throws Exception {
        lease("翠苑一区3幢", 3000, 12, 3);
        server.billing.giveCoupon(user, 10, "新手现金券");
        MainActivity home = home();
        ChooseArriveTimeActivity chooser = chooseArrival(home, R.id.nextDayPicker);
        // 45.00 is the next-day figure shown for the ￥9000 plan, the same 45 added in the sum
        // below.
        assertEquals("45.00元", text(chooser, R.id.nextDayHandleMoneyContent));
        chooser.findViewById(R.id.right_iv).performClick();
        // The right icon only starts ArriveTimeActivity_; the test checks the started component
        // and never opens it.
        assertEquals(ArriveTimeActivity_.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        chooser.findViewById(R.id.useCouponsNextDayButton).performClick();
        ListView coupons = chooser.findViewById(R.id.nextDayCouponsListView);
        waitFor(() -> coupons.getAdapter().getCount() == 1);
        // A null view is enough for performItemClick to reach the list's item click listener,
        // choosing the only coupon.
        coupons.performItemClick(null, 0, 0);
        backHome(home, chooser);
        assertEquals("次日到账", text(home, R.id.arrivalTypeContent));
        // the service fee less the coupon: 9000 + 45 - 10
        assertEquals("￥ 9035.00", text(home, R.id.shouldPayContent));

        // opened again, the coupon is still chosen and its list sized to its rows
        ChooseArriveTimeActivity again = chooseArrival(home, R.id.nextDayPicker);
        again.findViewById(R.id.useCouponsNextDayButton).performClick();
        ListView shown = again.findViewById(R.id.nextDayCouponsListView);
        waitFor(() -> shown.getAdapter().getCount() == 1);
        assertEquals(0, ((CouponAdapter) shown.getAdapter()).getCouponPosition());
        assertTrue(shown.getLayoutParams().height > 0);
    }

    @Test
    public void payMakesTheOrderAndOpensTheCheckoutCounterWithItsAmount() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 12, 3);
        MainActivity home = home();
        // Today arrival is picked and no coupon chosen.
        backHome(home, chooseArrival(home, R.id.todayPicker));
        home.findViewById(R.id.payButton).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        CheckoutCounterActivity checkout = next(home);
        // 9090.0 is 90 above the ￥9000 plan; the due field and the editable pay field both start
        // at that figure.
        assertEquals("9090.0", text(checkout, R.id.shouldPayContent));
        assertEquals("9090.0", text(checkout, R.id.payAmountEditText));
        // The server's first order for the user is the one now attached to cycle 1's plan.
        assertEquals(lease.plan(1).orderNo, server.billing.ordersOf(user).get(0).orderNo);
    }

    @Test
    public void anOrderPaidInPartIsPromptedAndItsRestGoesToTheCheckoutCounter() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 12, 3);
        // An order for cycle 1 with next-day arrival is made and 3000 of it paid before home is
        // built, so home finds an unpaid balance at launch.
        pay(order(lease.plan(1), Billing.NEXT_DAY), "3000");
        final MainActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The part-paid prompt is a MiddleDialog shown after loading, and waiting on its type
        // skips any other dialog shown at launch.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MiddleDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您有一笔订单未付清，系统将在10天后取消订单，请及时支付。", text(prompt.getWindow().getDecorView(), R.id.centerMsg));
        prompt.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        CheckoutCounterActivity checkout = next(home);
        assertEquals("3000.0", text(checkout, R.id.paidContent));
        // 6045.0 is 9000 + 45 − 3000: the plan amount plus the next-day 45, less what was already
        // paid.
        assertEquals("6045.0", text(checkout, R.id.payAmountEditText));
    }

    @Test
    public void otherFeesTypedInARowScrolledIntoViewChangeThatRowsPlanOnly() throws Exception {
        // Five leases give five rows, so the later ones sit below the first screen and must be
        // scrolled to.
        for (int i = 1; i <= 5; i++) {
            lease("翠苑" + i + "区", 3000, 12, 3);
        }
        MainActivity home = home();
        // Scrolling through rows 1 to 3 first means row 4's view may have served another row, and
        // the typed amount must still land on row 4's plan alone.
        for (int i = 1; i < 4; i++) {
            row(home, i);
        }
        View last = row(home, 4);
        ((EditText) last.findViewById(R.id.otherAmountEditText)).setText("200");
        // 9200 is the ￥9000 plan plus the 200 typed.
        assertEquals("￥ 9200", text(last, R.id.shouldPayContent));
        int typed = 0;
        for (HomeData row : ZFBApplication.homeDataList) {
            // signum gives 1 for a positive other amount and 0 for zero, so the sum counts the
            // plans that changed, and exactly one is expected.
            typed += row.getBillingPlan().getOtherAmount().signum();
        }
        assertEquals(1, typed);
    }

    @Test
    public void payingAnotherRowThanTheArrivalTimeWasChosenForOpensThatRowsOrder() throws Exception {
        lease("翠苑一区3幢", 3000, 12, 3);
        Leases.Lease second = lease("翠苑二区5幢", 2000, 12, 3);
        // The second lease's cycle-1 order is made for next-day arrival and 1000 of it paid.
        pay(order(second.plan(1), Billing.NEXT_DAY), "1000");
        MainActivity home = home();
        // The part-paid prompt for that order is dismissed here before the arrival time is chosen.
        ShadowDialog.getLatestDialog().dismiss();
        backHome(home, chooseArrival(home, R.id.nextDayPicker));
        // The arrival time was chosen from the first row's picker, but pay is clicked on row 1,
        // which is the second lease.
        row(home, 1).findViewById(R.id.payButton).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        CheckoutCounterActivity checkout = next(home);
        // 5030.0 plus the 1000 already paid is 6030, the amount of the second lease's existing
        // order.
        assertEquals("5030.0", text(checkout, R.id.payAmountEditText));
        // no new order was made: back asks nothing
        ShadowDialog.reset();
        // With dialogs reset just before, any dialog seen next would have been opened by this back
        // click.
        checkout.findViewById(R.id.leftView).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCouponTheOrderCantTakeIsAskedAboutAndNoCancelsTheOrder() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 12, 3);
        Billing.Coupon coupon = server.billing.giveCoupon(user, 50, "现金券");
        MainActivity home = home();
        ChooseArriveTimeActivity chooser = chooseArrival(home, R.id.nextDayPicker);
        chooser.findViewById(R.id.useCouponsNextDayButton).performClick();
        ListView coupons = chooser.findViewById(R.id.nextDayCouponsListView);
        waitFor(() -> coupons.getAdapter().getCount() == 1);
        // The only coupon, worth 50, is chosen for the next-day payment.
        coupons.performItemClick(null, 0, 0);
        backHome(home, chooser);
        home.findViewById(R.id.payButton).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Opening the counter is what brings up the question about the coupon; the activity itself
        // is not used.
        next(home);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("不能使用现金券，是否继续支付", text(ask.getWindow().getDecorView(), R.id.centerMsg));
        // Choosing cancel must remove the order from cycle 1's plan and leave the coupon unused.
        ask.findViewById(R.id.cancelButton).performClick();
        waitFor(() -> !lease.plan(1).hasOrder());
        assertEquals(false, coupon.used);
    }

    @Test
    public void theArrivalScreenWithoutAPlanLoadedOnlyGoesBack() {
        ChooseArriveTimeActivity chooser = Robolectric.buildActivity(ChooseArriveTimeActivity_.class).setup().get();
        // Built directly rather than from home, the chooser shows the load-failure toast at once.
        assertEquals("数据获取失败，请稍后重试", toast());
        chooser.findViewById(R.id.sureButton).performClick();
        assertTrue(chooser.isFinishing());
    }

    private MainActivity home() throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        // The arrival picker exists only once the rows have loaded, so its presence marks home as
        // ready.
        waitFor(() -> home.findViewById(R.id.arrivalTypePicker) != null);
        return home;
    }

    /** The row of this lease, scrolled into view. */
    private View row(MainActivity home, int index) {
        ListView rows = home.findViewById(R.id.billingPlanListView);
        // after the pull-to-refresh header
        rows.setSelection(index + 1);
        // Idling the main looper runs the layout that setSelection queued, so child 0 is then the
        // selected row at the top.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.getChildAt(0);
    }

    /** Opens the arrival time screen from the row and picks an arrival time there. */
    private ChooseArriveTimeActivity chooseArrival(MainActivity home, int pickerId) throws Exception {
        home.findViewById(R.id.arrivalTypePicker).performClick();
        final ChooseArriveTimeActivity chooser = next(home);
        // The fee text fills only after the chooser has loaded its data, so while it is empty the
        // pickers are not ready.
        waitFor(() -> !text(chooser, R.id.nextDayHandleMoneyContent).isEmpty());
        chooser.findViewById(pickerId).performClick();
        return chooser;
    }

    /** Confirms the arrival time screen and hands its result to the home screen. */
    private void backHome(MainActivity home, ChooseArriveTimeActivity chooser) {
        chooser.findViewById(R.id.sureButton).performClick();
        // The chooser is not run by home, so its result code and intent are handed to home by
        // receiveResult as if it had returned.
        shadowOf(home).receiveResult(new Intent(home, ChooseArriveTimeActivity_.class),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Idling lets home apply the result before the caller reads the row.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
