package com.caltetix.activitys;

import com.caltetix.BillingTestCase;
import com.caltetix.activitys.mine.myInfo.DoRealNameActivity_;
import com.caltetix.activitys.payrent.FillInHouseContractActivity_;
import com.caltetix.mars.R;
import com.caltetix.server.Billing;
import com.caltetix.server.Leases;
import com.caltetix.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A billing plan's progress, opened from its home row once paid: the step reached and the action
 * the plan's state asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailTest extends BillingTestCase {

    @Test
    public void aPaidPlanOfALeaseWithoutContractAsksForItAndOpensItsEditor() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        pay(order(lease.plan(1), Billing.NEXT_DAY), "9045");
        user.realNameState = User.CERT_SUCCESS;
        TransactionDetailActivity detail = fromHomeRow();
        assertEquals("补充租房合同及水电煤凭证", text(detail, R.id.detailTitleContent));
        assertEquals("补充租约", text(detail, R.id.rightButton));
        detail.findViewById(R.id.rightButton).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(FillInHouseContractActivity_.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidPlanOfAUserWithoutRealNameAsksForIt() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        pay(order(lease.plan(1), Billing.NEXT_DAY), "9045");
        TransactionDetailActivity detail = fromHomeRow();
        assertEquals("您还未实名认证", text(detail, R.id.detailTitleContent));
        detail.findViewById(R.id.rightButton).performClick();
        assertEquals(DoRealNameActivity_.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    private TransactionDetailActivity fromHomeRow() throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor(() -> home.findViewById(R.id.orderStatusButton) != null);
        home.findViewById(R.id.orderStatusButton).performClick();
        final TransactionDetailActivity detail = next(home);
        waitFor(() -> !text(detail, R.id.detailTitleContent).isEmpty());
        return detail;
    }
}
