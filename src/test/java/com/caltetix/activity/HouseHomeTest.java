/*
 * Tests the house page against the old-generation server. Each test stores an order whose pay and
 * lease end dates are set relative to today, opens HouseHomeActivity with only its houseId, and
 * waits for the countdowns, header and list to fill. houseOrder and day build the dates, toHouse
 * builds the launching intent, and reminder reads the first list row. The last test follows the
 * page's links into the contract and payee screens through the intents it starts, then removes the
 * house and checks both the server's record and the local database.
 */
package com.caltetix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.OldServerTestCase;
import com.caltetix.activity.account.CheckChargeAccountActivity;
import com.caltetix.activity.account.CheckChargeAccountActivity_;
import com.caltetix.activity.rent.UploadContractActivity;
import com.caltetix.activity.rent.UploadContractActivity_;
import com.caltetix.server.OldRent;
import com.caltetix.wap.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The page of one rented house: the days to the end of the paid period and of the lease, overdue
 * when past; its payment history; its landlord's account; removing the house.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseHomeTest extends OldServerTestCase {

	@Test
	public void itShowsTheDaysLeftAndAPaidPeriodPastItsEndAsOverdue() throws Exception {
		// Paid period ended three days ago, lease ends in twenty: the pay countdown shows the
		// overdue word instead of a number and hides its days label, while the lease countdown
		// shows 20.
		OldRent.Order order = houseOrder(-3, 20);
		HouseHomeActivity home = Robolectric.buildActivity(HouseHomeActivity_.class, toHouse(order)).setup().get();
		waitFor(() -> "已逾期".equals(text(home, R.id.textViewToPayEnd)));
		assertEquals(View.GONE, home.findViewById(R.id.textViewDay1).getVisibility());
		assertEquals("20", text(home, R.id.textViewToRentEnd));
		assertEquals("西湖花园", text(home, R.id.textViewCellName));
		ListView history = home.findViewById(R.id.listviewHouseHome);
		assertEquals(1, history.getAdapter().getCount());

		// A second order due in 45 days shows the number and keeps the label visible; houseOrder
		// reuses the user already signed in.
		HouseHomeActivity later = Robolectric.buildActivity(HouseHomeActivity_.class, toHouse(houseOrder(45, 200))).setup().get();
		waitFor(() -> "45".equals(text(later, R.id.textViewToPayEnd)));
		assertEquals(View.VISIBLE, later.findViewById(R.id.textViewDay1).getVisibility());
	}

	@Test
	public void itsRemindersCountTheDaysItsHeaderShows() throws Exception {
		OldRent.Order order = houseOrder(15, 365);
		// The extra decides which reminder heads the list; the same order opened with
		// isAllowReRent instead shows the lease reminder with 365 days.
		HouseHomeActivity rePay = Robolectric.buildActivity(HouseHomeActivity_.class,
				toHouse(order).putExtra("isAllowRePay", true)).setup().get();
		waitFor(() -> "15".equals(text(rePay, R.id.textViewToPayEnd)));
		assertEquals("距离下次付租时间还有15天，请尽早付租，以免逾期", reminder(rePay));

		HouseHomeActivity reRent = Robolectric.buildActivity(HouseHomeActivity_.class,
				toHouse(order).putExtra("isAllowReRent", true)).setup().get();
		waitFor(() -> "365".equals(text(reRent, R.id.textViewToRentEnd)));
		assertEquals("距离租期截止还有365天，请尽早续租，以免逾期", reminder(reRent));
	}

	@Test
	public void itOpensItsContractAndLandlordsAccountAndRemovesTheHouse() throws Exception {
		oldSignedIn("13800000021");
		// Takes the first registered user, which is the one just signed in; the lease runs from
		// 2025-01-10 to 2026-01-10, matching the 12 months the contract screen shows.
		OldRent.Order order = ordered(server.store.users.values().iterator().next(), 0, "2025-01-10", "2026-01-10",
				"2025-01-10", "2025-04-10");
		// The house is marked at the server as having a contract before the order is stored.
		server.oldRent.houses.get(order.houseId).put("hasContract", 1);
		stored(order);
		// Puts the payee bank's province and city in the local database, which the payee screen
		// then shows as 浙江省 杭州市.
		RentService.setProvinceCityNameToPayeeBankByOrderId(db(), order.id, "浙江省", "杭州市");
		HouseHomeActivity home = Robolectric.buildActivity(HouseHomeActivity_.class, toHouse(order)).setup().get();
		waitFor(() -> "西湖花园".equals(text(home, R.id.textViewCellName)));
		click(home, R.id.linearLayoutToCheckHouse);
		UploadContractActivity contract = Robolectric.buildActivity(UploadContractActivity_.class,
				started(UploadContractActivity_.class)).setup().get();
		assertEquals("12个月", text(contract, R.id.textViewRentCount));
		assertEquals("从 2025-01-10开始", text(contract, R.id.textViewRentDate));

		click(home, R.id.linearLayoutToCheckPayee);
		click(home, R.id.linearLayoutToCheckPayee);
		CheckChargeAccountActivity payee = Robolectric.buildActivity(CheckChargeAccountActivity_.class,
				started(CheckChargeAccountActivity_.class)).setup().get();
		waitFor(() -> "李四".equals(text(payee, R.id.textViewPayeeName)));
		assertEquals("浙江省 杭州市", text(payee, R.id.txtPayeeBankAddr));
		assertEquals("建设银行营业部", text(payee, R.id.txtPayeeSubbranch));

		click(home, R.id.imageViewMore);
		// The row with the album id in the menu dialog starts the removal, and the next dialog's
		// positive button confirms it.
		click(ShadowDialog.getLatestDialog(), R.id.relativeLayoutAlbum);
		click(ShadowDialog.getLatestDialog(), R.id.buttonPositive);
		// Removal is checked at both ends: first the server's isDeleted flag, then the house row
		// disappearing from the local database.
		waitFor(() -> server.oldRent.houses.get(order.houseId).getIntValue("isDeleted") == 1);
		waitFor(() -> RentService.getRentHouseByHouseId(db(), order.houseId) == null);
	}

	/** A stored order whose paid period ends in this many days and whose lease ends in that many. */
	private OldRent.Order houseOrder(int payEndDays, int rentEndDays) throws Exception {
		// Signs in only once per test, so repeated calls share one user.
		if (server.store.users.isEmpty()) {
			oldSignedIn("13800000021");
		}
		// Example: houseOrder(-3, 20) gives a lease from today-340 to today+20 and a paid period
		// from today-93 to today-3, so the lease spans 360 days and the paid period 90.
		OldRent.Order order = ordered(server.store.users.values().iterator().next(), 0, day(rentEndDays - 360),
				day(rentEndDays), day(payEndDays - 90), day(payEndDays));
		stored(order);
		return order;
	}

	/** The text of the reminder row at the head of the list. */
	private static String reminder(HouseHomeActivity home) {
		ListView list = home.findViewById(R.id.listviewHouseHome);
		// Renders row 0 through the adapter with no recycled view, so the text read is what the
		// adapter produces now.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewTime)).getText().toString();
	}

	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		// Formats in the default time zone as yyyy-MM-dd, the same form as the literal dates
		// passed to ordered.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static Intent toHouse(OldRent.Order order) {
		// Only the houseId extra is sent; the page is given nothing else.
		return new Intent(RuntimeEnvironment.getApplication(), HouseHomeActivity_.class).putExtra("houseId", order.houseId);
	}
}
