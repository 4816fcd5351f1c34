/*
 * Pays part of a lease's first plan on the server, then hosts the novice fragment in a bare
 * FragmentActivity and follows its button to the novice tasks and then to the gift bag. The server
 * decides which tasks read as done. The screens fetch that asynchronously, so each screen's checks
 * first wait for one text to arrive.
 */
package com.caltetix.activitys;

import android.support.v4.app.FragmentActivity;

import com.caltetix.BillingTestCase;
import com.caltetix.activitys.mine.GiftBagActivity;
import com.caltetix.activitys.mine.myInfo.DoRealNameActivity_;
import com.caltetix.fragments.ExclusiveNewFragment;
import com.caltetix.mars.R;
import com.caltetix.server.Billing;
import com.caltetix.server.Leases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The novice tasks, reached from the novice fragment: what the server counts as done, the ways to
 * the rest, and the gift bag.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserTest extends BillingTestCase {

    @Test
    public void theNoviceTasksShowWhatIsDoneAndLeadToTheRest() throws Exception {
        Leases.Lease lease = lease("翠苑一区3幢", 3000, 3, 3);
        pay(order(lease.plan(1), Billing.NEXT_DAY), "100");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its button exists before the click
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ExclusiveNewFragment.getInstance()).commitNow();
        host.findViewById(R.id.new_user_button).performClick();

        final NewUserActivity tasks = next(host);
        // The pay label is awaited first, and the other two labels are read only after it has been
        // filled in.
        waitFor(() -> "已付租".equals(text(tasks, R.id.payButton)));
        assertEquals("已绑定", text(tasks, R.id.bindMobileButton));
        assertEquals("去认证", text(tasks, R.id.realNameButton));
        // Real name is still to do, so its button leads to the real-name screen.
        tasks.findViewById(R.id.real_name_button).performClick();
        assertEquals(DoRealNameActivity_.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
        tasks.findViewById(R.id.pay_button).performClick();
        // Rent is already paid, so tapping its button starts nothing.
        assertNull(shadowOf(tasks).getNextStartedActivity());

        tasks.findViewById(R.id.invite_button).performClick();
        final GiftBagActivity gifts = next(tasks);
        // The gift bag lists each task with its reward state, one per line, in the order the
        // assertion below spells out.
        waitFor(() -> text(gifts, R.id.textContent).startsWith("实名认证：未完成"));
        assertEquals("实名认证：未完成\n绑定手机：已完成，奖励已发放\n首次付租：已完成，奖励已发放", text(gifts, R.id.textContent));
    }
}
