/*
 * Pays a lease's first plan in full, changes the user, lease, plan and order on the server where a
 * test needs it, and opens the progress screen from the home screen's order-status button. Each
 * test checks the title and the right button that this state produces, and where the button leads.
 * fromHomeRow holds the shared route and returns only once the title has loaded.
 */
package com.caltetix.activitys;

import android.widget.EditText;

import com.caltetix.BillingTestCase;
import com.caltetix.activitys.mine.myInfo.DoRealNameActivity_;
import com.caltetix.activitys.payrent.AddOrEditPayeeAccountActivity;
import com.caltetix.activitys.payrent.FillInHouseContractActivity_;
import com.caltetix.mars.R;
import com.caltetix.marsbase.enums.ContractStateEnum;
import com.caltetix.marsbase.enums.PlanStateEnum;
import com.caltetix.server.Billing;
import com.caltetix.server.Leases;
import com.caltetix.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // 9045 pays the whole order: after 5000 is paid, the counter shows 4045.0 still to pay.
        pay(order(lease.plan(1), Billing.NEXT_DAY), "9045");
        // With real name done, the next missing step the screen asks for is the contract.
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
        // realNameState keeps its default, so the real-name step comes first, although this lease
        // also lacks a contract.
        TransactionDetailActivity detail = fromHomeRow();
        assertEquals("您还未实名认证", text(detail, R.id.detailTitleContent));
        detail.findViewById(R.id.rightButton).performClick();
        assertEquals(DoRealNameActivity_.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPayeeTheBankRefusedIsCorrectedFromTheProgressScreen() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        Billing.Order order = order(lease.plan(1), Billing.NEXT_DAY);
        pay(order, "9045");
        // All five changes are made under the store's lock, so the app's requests see them
        // together and never half done.
        synchronized (server.store) {
            // the back office passes the lease and the order, then the bank refuses the payee
            user.realNameState = User.CERT_SUCCESS;
            lease.state = ContractStateEnum.AUDIT_SUCCESS.getCode();
            lease.plan(1).planState = PlanStateEnum.SUCCESS.getCode();
            order.orderState = Billing.ORDER_SUCCESS;
            order.payeeRefused = true;
        }
        TransactionDetailActivity detail = fromHomeRow();
        assertEquals("马上修改", text(detail, R.id.rightButton));
        detail.findViewById(R.id.rightButton).performClick();
        AddOrEditPayeeAccountActivity edit = next(detail);
        // The editor loads the current payee from the server; waiting for the loaded name keeps
        // that load from overwriting the new name typed below.
        waitFor(() -> text(edit, R.id.payeeNameEditText).equals("王房东"));
        ((EditText) edit.findViewById(R.id.payeeNameEditText)).setText("王大房东");
        edit.findViewById(R.id.add_account).performClick();
        waitFor(edit::isFinishing);
        assertEquals("王大房东", server.leases.payeeOf(lease).getString("payeeName"));
        // Saving the new payee also clears the order's refused flag on the server.
        assertFalse(order.payeeRefused);
    }

    private TransactionDetailActivity fromHomeRow() throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The status button exists only once the home screen has the order from the server.
        waitFor(() -> home.findViewById(R.id.orderStatusButton) != null);
        home.findViewById(R.id.orderStatusButton).performClick();
        final TransactionDetailActivity detail = next(home);
        // The title stays empty until the plan's state has arrived.
        waitFor(() -> !text(detail, R.id.detailTitleContent).isEmpty());
        return detail;
    }
}
