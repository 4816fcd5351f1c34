/*
 * Lists the user's leases in MyContractActivity and works on its rows. Deleting succeeds for a
 * lease with no open order and is refused for one that has one. Opening a row shows the lease's
 * detail and its four editors. Leases and orders are made on the billing server, and the list
 * fills asynchronously, so each test waits for its rows first.
 */
package com.caltetix.activitys.mine;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.caltetix.BillingTestCase;
import com.caltetix.activitys.order.MyOrderActivity_;
import com.caltetix.activitys.payrent.AddOrEditPayeeAccountActivity_;
import com.caltetix.activitys.payrent.FillInHouseContractActivity_;
import com.caltetix.activitys.payrent.HouseContractActivity_;
import com.caltetix.activitys.payrent.PayRentActivity_;
import com.caltetix.mars.R;
import com.caltetix.server.Billing;
import com.caltetix.server.Leases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My leases: deleting one (refused while it has orders still being paid) and a lease's detail with
 * the ways to its editors.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaseListTest extends BillingTestCase {

    @Test
    public void aLeaseWithoutOpenOrdersIsDeletedAndOneWithThemIsRefused() throws Exception {
        Leases.Lease free = lease("翠苑一区3幢", 3000, 6, 3);
        Leases.Lease owing = lease("翠苑二区5幢", 2000, 6, 3);
        order(owing.plan(1), Billing.NEXT_DAY);
        final MyContractActivity leases = Robolectric.buildActivity(MyContractActivity_.class).setup().get();
        final ListView list = leases.findViewById(R.id.contractListView);
        // The tests read the first lease at position 1, so the list must have more than one child
        // and that row must show the first lease's name.
        waitFor(() -> list.getChildCount() > 1 && text(list.getChildAt(1), R.id.contractNameContent).equals("翠苑一区3幢"));

        deleteRow(list, 1);
        waitFor(() -> "删除成功".equals(toast()));
        // Deleting the lease without orders succeeds and marks it deleted on the server.
        assertEquals(Leases.STATE_DELETED, free.state);

        // With that row gone, the owing lease now sits at position 1, and deleting it is refused.
        deleteRow(list, 1);
        // The refusal is a different dialog from the delete confirmation, so the wait is for one
        // holding a centerMsg view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.centerMsg) != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("该租约下还有订单未完成，可在我的账单－进行中账单查看。", text(refused.getWindow().getDecorView(), R.id.centerMsg));
        // The refused lease keeps its state on the server.
        assertEquals(Leases.STATE_WAIT_PERFECT, owing.state);
        refused.findViewById(R.id.confirmButton).performClick();
        // Confirming the refusal leads to the orders screen, where the open order can be seen.
        assertEquals(MyOrderActivity_.class.getName(), shadowOf(leases).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLeasesDetailOpensItsEditors() throws Exception {
        lease("翠苑一区3幢", 3000, 6, 3);
        final MyContractActivity leases = Robolectric.buildActivity(MyContractActivity_.class).setup().get();
        final ListView list = leases.findViewById(R.id.contractListView);
        waitFor(() -> list.getChildCount() > 1);
        // performItemClick at position 1 opens that lease's detail, as a tap on the row would.
        list.performItemClick(list.getChildAt(1), 1, 0);
        final ContractDetailActivity detail = next(leases);
        // The detail fields stay empty until the server has replied.
        waitFor(() -> !text(detail, R.id.monthlyRentalContent).isEmpty());
        assertEquals("翠苑一区3幢", text(detail, R.id.houseAddressContent));
        assertTrue(text(detail, R.id.payeeAccountContent).startsWith("建设银行"));

        int[] editors = {R.id.edit_pay_info, R.id.edit_house_info, R.id.edit_contract_info, R.id.edit_payee_info};
        Class<?>[] opened = {PayRentActivity_.class, FillInHouseContractActivity_.class, HouseContractActivity_.class,
            AddOrEditPayeeAccountActivity_.class};
        // editors and opened are paired by index; each tap's intent is popped before the next tap,
        // so each assertion sees only its own editor.
        for (int i = 0; i < editors.length; i++) {
            detail.findViewById(editors[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The row's delete menu (slid open by a swipe), then the confirmation. */
    private void deleteRow(ListView list, int position) {
        View row = list.getChildAt(position);
        row.findViewById(R.id.trashIcon).performClick();
        // The confirm button belongs to the dialog the trash icon opened, taken as the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
    }
}
