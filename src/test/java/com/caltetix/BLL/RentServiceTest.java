/*
 * Tests RentService against a DBHelper database made afresh for each test under Robolectric. Each
 * test stores orders through saveRentData (mostly via save) or parseRentData, then checks what the
 * query methods read back. The checks cover detail maps, sums of paid rent, paged per-user order
 * lists, the house home data, to-do notices, earnest lists and telling a renewal from a repayment.
 * setUp must run first in each test, because it sets the static order-state list on RentService
 * before anything is saved.
 */
package com.caltetix.BLL;

import static com.caltetix.BLL.TestData.*;
import static org.junit.Assert.*;


import com.caltetix.core.enums.EarnestStateEnum;
import com.caltetix.core.enums.ModifyPayeeStateEnum;
import com.caltetix.core.enums.OrderCapitalStateEnum;
import com.caltetix.core.enums.OrderStateEnum;
import com.caltetix.core.enums.OrderTypeEnum;
import com.caltetix.core.enums.PaymentRecordTypeEnum;
import com.caltetix.core.enums.UserRoleEnum;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.RentHouse;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.entity.NoticeObject;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.marsbase.utils.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RentServiceTest {
	/**
	 * Enum values unwrapped to the ints the JSON fields carry.
	 */
	private static final int NOMAL = OrderStateEnum.NOMAL.getValue(), AUDITING = OrderStateEnum.AUDITING.getValue(),
			PASS = OrderStateEnum.AUDITED_PASS.getValue(), PAYRENT = OrderTypeEnum.PAYRENT.getValue(),
			CHARGERENT = OrderTypeEnum.CHARGERENT.getValue();
	/**
	 * A new helper for each test, closed again in tearDown.
	 */
	private DBHelper db;

	@Before
	public void setUp() {
		db = new DBHelper(RuntimeEnvironment.getApplication());
		// Set in every setUp because the setter is static, so the list would otherwise carry over
		// from one test to the next.
		RentService.setOrderStateList(Arrays.asList(AUDITING, PASS, NOMAL));
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Stores one order with an empty payment array and the given field pairs. Asserting the
	 * returned id makes a test's setup fail at the row that did not save.
	 */
	private void save(long orderId, long houseId, Object... keyValues) throws JSONException {
		assertEquals(orderId, RentService.saveRentData(db, rentData(orderId, houseId, arr(), keyValues)));
	}

	/**
	 * The type decides whether a payment counts as paid rent, as the second save in
	 * savesAndParsesRentData shows.
	 */
	private static JSONObject payment(long recordId, long orderId, double amount, int type) throws JSONException {
		return obj(PAYMENT, "recordId", recordId, "orderId", orderId, "amountMoney", amount, "paymentRecordType", type);
	}

	/**
	 * List items are either maps holding the record under "rentRecord" or bare OrderRecord or
	 * RentRecord objects. Reducing them all to order ids lets assertions compare the ids in their
	 * order.
	 */
	private static List<Long> orderIds(List<?> items) {
		List<Long> ids = new ArrayList<Long>();
		for (Object item : items) {
			Object record = item instanceof Map ? ((Map<?, ?>) item).get("rentRecord") : item;
			ids.add(record instanceof OrderRecord ? ((OrderRecord) record).getOrderId() : ((RentRecord) record).getOrderId());
		}
		return ids;
	}

	@Test
	public void savesAndParsesRentData() throws Exception {
		int nomalPay = PaymentRecordTypeEnum.NOMAL.getValue();
		// Order 11 on house 21: amount 3000, with one NOMAL payment of 1000 against it.
		JSONObject data = rentData(11, 21, arr(payment(31, 11, 1000, nomalPay)), "creatorId", 1, "ownerId", 1,
				"amountMoney", 3000, "orderState", NOMAL, "orderType", PAYRENT);
		data.put("orderImgList", arr(obj(ORDER_IMG, "imgId", 41, "orderId", 11, "fileName", "a.jpg", "path", "/p/")));
		assertEquals(11, RentService.saveRentData(db, data));
		Map<String, Object> detail = RentService.getOrderDetailByOrderId(db, 11);
		// The detail map bundles the order, its house and the rentPayed sum. The cell name is not
		// passed here; it comes with the house that rentData builds.
		assertEquals(3000, ((OrderRecord) detail.get("orderRecord")).getAmountMoney(), 0);
		assertEquals("西湖小区", ((RentHouse) detail.get("rentHouse")).getCellName());
		assertEquals(1000, ((BigDecimal) detail.get("rentPayed")).doubleValue(), 0);
		// The expected path joins a base address, the image's path and the file name with an n_
		// prefix.
		assertEquals("http://static.rental-files.example/p/n_a.jpg", RentService.getOrderImgFilePathFromDb(db, 41));

		// The server's answer after a second payment updates the rows; only NOMAL payments are paid rent.
		data.getJSONObject("orderRecord").put("orderState", AUDITING);
		// Payment 31 is sent again, 32 is new and 33 has a different type. The paid sum is 1000 +
		// 500 = 1500, because 33's 700 is not a NOMAL payment. Only two of the three come back as
		// payment records.
		data.put("paymentList", arr(payment(31, 11, 1000, nomalPay), payment(32, 11, 500, nomalPay), payment(33, 11, 700, 2)));
		assertEquals(11, RentService.saveRentData(db, data));
		// Still one order for user 1: saving the same id again updates the row rather than adding
		// one.
		assertEquals(1, RentService.getOrderCountFromDbByUserId(db, 1));
		assertEquals(AUDITING, RentService.getOrderRecordByOrderId(db, 11).getOrderState());
		assertEquals(1500, RentService.getRentPayedByOrderId(db, 11).doubleValue(), 0);
		// An unknown order gives a zero sum, not null.
		assertEquals(0, RentService.getRentPayedByOrderId(db, 99).doubleValue(), 0);
		assertEquals(2, RentService.getPaymentRecordsByOrderId(db, 11).size());
		// An orderRecord built from ORDER with no further fields is expected to yield 0 instead of
		// an id.
		assertEquals(0, RentService.saveRentData(db, new JSONObject().put("orderRecord", obj(ORDER))));

		// The order sync: every list upserted.
		JSONObject sync = new JSONObject().put("orderList", arr(obj(ORDER, "orderId", 12, "creatorId", 1)))
				.put("rentList", arr(obj(RENT, "rentId", 12, "orderId", 12, "houseId", 21)))
				.put("houseList", arr(obj(HOUSE, "houseId", 21, "cellName", "新小区"))).put("paymentList", arr())
				.put("financialMarkList", arr(obj(MARK, "markId", 61, "orderId", 12)))
				.put("orderImgList", arr()).put("houseImgList", arr(obj(HOUSE_IMG, "imgId", 51, "houseId", 21)));
		// The sync's returned map lists the one synced order, and user 1 now has orders 11 and 12.
		assertEquals(1, ((List<?>) RentService.parseRentData(db, sync).get("orderList")).size());
		assertEquals(2, RentService.getOrderCountFromDbByUserId(db, 1));
		Map<String, Object> synced = RentService.getOrderDetailByOrderId(db, 12);
		assertNotNull(synced.get("orderFinancialMark"));
		assertEquals("新小区", ((RentHouse) synced.get("rentHouse")).getCellName());
		// Passed house 21 here; the image stored under houseId 21 is found.
		assertEquals(1, RentService.getHouseImgListFromDbByOrderId(db, 21).size());
		// Every list key is required: with houseImgList gone, parseRentData throws JSONException.
		sync.remove("houseImgList");
		try {
			RentService.parseRentData(db, sync);
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void listsTheOrdersOfAUser() throws Exception {
		// User 1 creates 11 and 12 and owns 13, which user 2 created. Order 14 belongs only to
		// user 3, so it never shows up for user 1.
		save(11, 21, "creatorId", 1, "ownerId", 1, "orderType", PAYRENT, "createTime", "2015-06-01 10:00:00");
		save(12, 22, "creatorId", 1, "ownerId", 1, "orderType", PAYRENT, "createTime", "2015-06-02 10:00:00");
		save(13, 23, "creatorId", 2, "ownerId", 1, "orderType", CHARGERENT, "createTime", "2015-06-03 10:00:00");
		save(14, 24, "creatorId", 3, "ownerId", 3, "orderType", PAYRENT, "createTime", "2015-06-04 10:00:00");

		// Newest first, by pages of pageSize; type 0 is every type.
		assertEquals(Arrays.asList(13L, 12L), orderIds(RentService.getOrderRecordListFromDbByUserId(db, 1, 2, 1)));
		// Pages start at 1: page 1 of size 2 held 13 and 12, so page 2 holds only 11, the oldest.
		assertEquals(Arrays.asList(11L), orderIds(RentService.getOrderRecordListFromDbByUserId(db, 1, 2, 2)));
		// Filtering by PAYRENT drops 13, the CHARGERENT order.
		assertEquals(Arrays.asList(12L, 11L), orderIds(RentService.getOrderRecordListFromDbByUserId(db, 1, 10, 1, PAYRENT)));
		assertEquals(Arrays.asList(13L), orderIds(RentService.getOrderRecordListFromDbByUserId(db, 1, 10, 1, CHARGERENT)));
		assertEquals(3, RentService.getOrderRecordListFromDbByUserId(db, 1, 10, 1, 0).size());
		// Unlike the paged query, this one returns every order up to the end of page 2: 2 × 2
		// covers all three.
		assertEquals(Arrays.asList(13L, 12L, 11L), orderIds(RentService.getLoadedOrderRecordListFromDbByUserId(db, 1, 2, 2)));
		assertEquals(3, RentService.getOrderCountFromDbByUserId(db, 1));
		// Counts only user 1's PAYRENT orders, 11 and 12.
		assertEquals(2, RentService.getrentCountByOrderTypeFromDbByUserId(db, 1, PAYRENT));
	}

	@Test
	public void givesTheHouseHomeData() throws Exception {
		// Three orders on house 21: normal, passed and cancelled. Order 14 is marked deleted, and
		// 15 is on a house where the user is owner.
		save(11, 21, "creatorId", 1, "orderState", NOMAL, "payMonthEnd", "2015-09-01 00:00:00");
		save(12, 21, "creatorId", 1, "orderState", PASS, "payMonthEnd", "2015-12-01 00:00:00");
		save(13, 21, "creatorId", 1, "orderState", OrderStateEnum.USER_CANCLE.getValue(), "payMonthEnd", "2016-03-01 00:00:00");
		save(14, 22, "creatorId", 1, "orderState", NOMAL, "isDeleted", 1);
		save(15, 23, "creatorId", 1, "orderState", NOMAL, "isOwner", 1);

		// All three records of house 21 come back, the cancelled one included, in descending order
		// of both id and payMonthEnd.
		Map<String, Object> home = RentService.getHouseHomeDataFromDbByHouseId(db, 21, 1);
		assertEquals(Arrays.asList(13L, 12L, 11L), orderIds((List<?>) home.get("rentRecordList")));
		// The home list: houses the user rents, each with its latest record of a live state.
		List<Map<String, Object>> index = RentService.getHomeIndexRentData(db, 1);
		// Only house 21 is listed; the houses of 14 (deleted) and 15 (isOwner) are left out. 13 is
		// cancelled, a state outside the list set in setUp, so 12 is the record picked.
		assertEquals(1, index.size());
		assertEquals(12, ((OrderRecord) index.get(0).get("orderRecord")).getOrderId());
		assertEquals(21, ((RentHouse) index.get(0).get("rentHouse")).getHouseId());

		// Deleting the house makes its home data null and empties the home list.
		RentService.deleteRentHouse(db, 21);
		assertNull(RentService.getHouseHomeDataFromDbByHouseId(db, 21, 1));
		assertTrue(RentService.getHomeIndexRentData(db, 1).isEmpty());
	}

	@Test
	public void listsToDosAndEarnests() throws Exception {
		// A user whose real-name check is still pending produces the type 1 notice.
		UserService.parseUserData2Db(db, user(1, "realNameState", RealNameStateEnum.NoAudit.getCode()), "u1");
		save(11, 21, "ownerId", 1, "creatorId", 1, "orderState", AUDITING, "isNeedRentImg", 1,
				"earnestMoney", 100, "earnestState", EarnestStateEnum.NOT_PAY.getValue());
		// Order 12 has paid earnest; the financial mark saved below asks the user to modify its
		// payee.
		save(12, 22, "ownerId", 1, "creatorId", 1, "orderState", PASS, "orderNo", "N12", "orderType", PAYRENT,
				"capitalState", OrderCapitalStateEnum.USER_PAYED.getValue(), "earnestMoney", 200,
				"earnestState", EarnestStateEnum.PAYED.getValue());
		// Another user, a company, charges user 1 2000; this is the type 5 notice.
		save(13, 23, "ownerId", 1, "creatorId", 2, "orderState", NOMAL, "orderType", CHARGERENT,
				"capitalState", OrderCapitalStateEnum.NOMAL.getValue(), "creatorName", "杭州房产",
				"creatorUserRole", UserRoleEnum.MerchantCompany.getValue(), "amountMoney", 2000);
		RentService.parseOrderFinancialMark2Db(db, arr(obj(MARK, "markId", 61, "orderId", 12,
				"modifyPayeeState", ModifyPayeeStateEnum.NEED_USER_MODIFY.getValue(), "modifyPayeeComment", "卡号有误")));

		// Notices keyed by type; one of each type from 1 to 5 is expected.
		List<NoticeObject> toDos = RentService.getToDoListFromDbByUserId(db, 1);
		Map<Integer, NoticeObject> byType = new HashMap<Integer, NoticeObject>();
		for (NoticeObject notice : toDos) {
			byType.put(notice.getType(), notice);
		}
		assertEquals(5, toDos.size());
		assertEquals("您提交的订单需实名认证才能通过审核", byType.get(1).getDesc());
		// Type 2 starts out read, which is why only four of the five count as unread.
		assertTrue(byType.get(2).isReaded());
		assertEquals(11, byType.get(3).getOrderId());
		// Built from the order's orderNo and the mark's modifyPayeeComment.
		assertEquals("订单N12付房租失败，原因是卡号有误，请修改", byType.get(4).getDesc());
		assertEquals("公司杭州房产向您收取2000.0元房租", byType.get(5).getDesc());
		assertEquals(4, RentService.getUnreadToDoCountByUserId(db, 1));
		for (NoticeObject notice : toDos) {
			// Marking each notice read brings the unread count to 0.
			RentService.setNoticeReaded(db, notice, 1);
		}
		assertEquals(0, RentService.getUnreadToDoCountByUserId(db, 1));
		// A payee the user has modified takes its notice away.
		RentService.updateOrderFinancialMarkModifyPayeeState(db, 12);
		// After the payee update, the type 4 notice is gone.
		assertEquals(4, RentService.getToDoListFromDbByUserId(db, 1).size());

		// Only 12 has paid earnest. NOT_PAY selects 11, and a null state matches nothing.
		assertEquals(Arrays.asList(12L), orderIds(RentService.getEarnestDataListFromDbExcludeNotPaied(db, 1)));
		assertEquals(Arrays.asList(11L), orderIds(RentService.getEarnestDataListFromDb(db, 1, EarnestStateEnum.NOT_PAY)));
		assertTrue(RentService.getEarnestDataListFromDb(db, 1, null).isEmpty());
	}

	@Test
	public void onlyAFailedOwnerCheckAsksForItAgainAndARenewalIsNoRepayment() throws Exception {
		// An auditing order owned by user 1 makes the owner check matter.
		save(11, 21, "ownerId", 1, "creatorId", 1, "orderState", AUDITING);
		// accountState takes RealNameStateEnum codes here. Pass gives no to-do; NoPass gives one
		// asking to resubmit.
		UserService.parseUserData2Db(db, user(1, "accountState", RealNameStateEnum.Pass.getCode()), "u1");
		assertTrue(RentService.getToDoListFromDbByUserId(db, 1).isEmpty());
		UserService.parseUserData2Db(db, user(1, "accountState", RealNameStateEnum.NoPass.getCode()), "u1");
		assertEquals("所有人认证未通过审核，请重新提交", RentService.getToDoListFromDbByUserId(db, 1).get(0).getDesc());

		// 12 renews 11 up to a new end date; 13 pays 12's period again.
		save(12, 21, "refferOrderId", 11, "orderState", NOMAL, "rentEndDate", "2016-03-01 00:00:00");
		// Same end date as 12, so it pays 12's period again and is a repayment.
		save(13, 21, "refferOrderId", 11, "orderState", NOMAL, "rentEndDate", "2016-03-01 00:00:00");
		// A later end date extends the rent, so 14 is no repayment.
		save(14, 21, "refferOrderId", 11, "orderState", NOMAL, "rentEndDate", "2016-09-01 00:00:00");
		assertTrue(RentService.isRepayOrder(db, RentService.getRentRecordByOrderId(db, 13)));
		assertFalse(RentService.isRepayOrder(db, RentService.getRentRecordByOrderId(db, 14)));
	}
}
