/*
 * Robolectric tests of UserService against a DBHelper that is made fresh before each test and
 * closed after it. Each test feeds server JSON built with TestData through a UserService parse
 * method, then reads it back through UserService queries. The tests check that users are upserted
 * by userId, that payees are filtered by user and by known bank and split into active, deleted and
 * history accounts, and that score balances are listed newest first.
 */
package com.caltetix.BLL;

import static com.caltetix.BLL.TestData.*;
import static org.junit.Assert.*;


import com.caltetix.core.enums.PayeeAccountTypeEnum;
import com.caltetix.core.enums.UserScoreValueTypeEnum;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.dbmodels.user.UserPayee;
import com.caltetix.dbmodels.user.UserScoreBalance;
import com.caltetix.marsbase.data.GeoData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The Robolectric runner supplies the Android application that DBHelper is opened on.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {
	/**
	 * Opened in setUp and closed in tearDown, so no test shares a connection with another.
	 */
	private DBHelper db;

	@Before
	public void setUp() {
		db = new DBHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void parsesTheUser() throws Exception {
		// The third argument becomes the login code. createTime is given as a date-time string and
		// is stored as a date, as the next two checks show.
		User user = UserService.parseUserData2Db(db, user(7, "name", "张三", "mobile", "13800000000",
				"createTime", "2015-06-01 10:20:30", "scoreConvertDate", ""), "zhang");
		assertEquals("zhang", user.getLoginCode());
		assertEquals("2015-06-01", com.caltetix.core.util.DateUtil.formatDate(user.getCreateTime()));
		// Parsed again: the same row, updated.
		UserService.parseUserData2Db(db, user(7, "name", "张小三", "mobile", "13800000000"), "13800000000");
		// A count of 1 shows that the second parse, with the same userId 7, updated the row
		// instead of adding one.
		assertEquals(1, db.getUserDao().countOf());
		assertEquals("张小三", UserService.getUserFromDbByUserId(db, 7).getUserName());
		// An object that holds only userId, with none of the USER keys, gives null and stores no
		// row for id 8, as the next check shows.
		assertNull(UserService.parseUserData2Db(db, new JSONObject().put("userId", 8), "x"));
		assertNull(UserService.getUserFromDbByUserId(db, 8));

		// A new mobile the user signed in with becomes the login code.
		UserService.updateUserMobile(db, 7, "13900000000", "13800000000");
		// The second parse left the login code equal to the old mobile passed as the last argument
		// here.
		assertEquals("13900000000", UserService.getUserFromDbByUserId(db, 7).getLoginCode());
	}

	@Test
	public void keepsThePayeeList() throws Exception {
		// Bank 3 is the only bank stored, so payees naming bank 99 have no matching bank.
		SystemService.parseBank2Db(db, arr(new JSONObject().put("bankId", 3).put("code", "ICBC").put("name", "工商银行")
				.put("isHasSubbranch", 1).put("logoUrl", "")));
		GeoData geo = GeoData.getInstance(RuntimeEnvironment.getApplication());
		int charge = PayeeAccountTypeEnum.ChargeRent.getValue();
		// Five payees: 1 is an active charge account, 2 is deleted, 3 is a history account, 4
		// names the unknown bank 99, and 5 belongs to user 2. Ids 1, 2 and 3 remain, which is 3 in
		// all.
		List<UserPayee> parsed = UserService.parseUserPayeeList2Db(db, arr(payee(1, 1, charge, 3, 0),
				payee(2, 1, charge, 3, 1), payee(3, 1, PayeeAccountTypeEnum.HistoryAccount.getValue(), 3, 0),
				payee(4, 1, charge, 99, 0), payee(5, 2, charge, 3, 0)), 1, geo);
		// The other user's payee and the one of an unknown bank are left out.
		assertEquals(3, parsed.size());
		// The city name is looked up from code 330100 through GeoData, and the bank name comes
		// from the stored bank 3.
		assertEquals("杭州市", parsed.get(0).getPayeeBankCityName());
		assertEquals("工商银行", parsed.get(0).getPayeeBankName());

		List<UserPayee> list = UserService.getUserPayeeListFromDb(db, 1);
		// Only payee 1 is listed: payee 2 is deleted and payee 3 is a history account.
		assertEquals(1, list.size());
		assertEquals(1, list.get(0).getAutoId());
		// Payee 3 is the single history account.
		assertEquals(1, UserService.getExcludeUserPayeeData(db, 1).length());
		assertEquals(1, UserService.getHistoryUserPayeeCount(db, 1));
		// The payee helper makes the card number by appending the autoId, so autoId 1 gives
		// "6222000000000001".
		assertEquals(1, UserService.getUserPayeeFromDb(db, 1, "6222000000000001").getAutoId());

		// The edit carries the same autoId 1, so it updates that payee's row.
		UserService.saveEditChargeAccountToDb(db, 1, payee(1, 1, charge, 3, 0).put("payeeName", "李四"), geo);
		assertEquals("李四", UserService.getUserPayeeFromDb(db, 1).getPayeeName());
		UserService.deleteChargeAccount(db, 1);
		assertTrue(UserService.getUserPayeeListFromDb(db, 1).isEmpty());
	}

	/**
	 * The card number is a fixed 15-digit prefix plus autoId, so single-digit ids give 16 digits.
	 */
	private static JSONObject payee(long autoId, long userId, int accountType, int bankId, int deleted) throws Exception {
		return new JSONObject().put("autoId", autoId).put("userId", userId).put("payeeAccountType", accountType)
				.put("payeeName", "王五").put("payeeType", 1).put("payeePhone", "").put("payeeCardNo", "622200000000000" + autoId)
				.put("payeeBank", bankId).put("payeeBankProvince", "330000").put("payeeBankCity", "330100")
				.put("payeeSubBankName", "西湖支行").put("isDeleted", deleted).put("modifyTime", "2015-06-01 10:00:00");
	}

	@Test
	public void keepsTheScoreBalance() throws Exception {
		int growing = UserScoreValueTypeEnum.Growing.getValue(), available = UserScoreValueTypeEnum.Available.getValue();
		// Balance 1 is growing, 2 is available, 3 is both, and 4 is growing but put under userId
		// 2, which overrides the helper's userId 1.
		UserService.parseUserBalanceList2Db(db, arr(balance(1, growing, "2015-06-01 10:00:00"),
				balance(2, available, "2015-06-02 10:00:00"),
				balance(3, UserScoreValueTypeEnum.AvailableAndGrowing.getValue(), "2015-06-03 10:00:00"),
				balance(4, growing, "2015-06-04 10:00:00").put("userId", 2)));

		// Newest first; records of both kinds show under either kind.
		List<UserScoreBalance> growingList = UserService.getUserScoreBalanceList(db, 1, growing);
		// Balances 3 and 1 are listed; 4 belongs to user 2. Balance 3 comes first because its
		// createTime is newer.
		assertEquals(2, growingList.size());
		assertEquals(3, growingList.get(0).getBalanceId());
		assertEquals(1, growingList.get(1).getBalanceId());
		// Balances 2 and 3, the available one and the one of both kinds.
		assertEquals(2, UserService.getUserScoreBalanceList(db, 1, available).size());
		// User 1's newest balance is 3. User 3 has no balances, so the result is 0.
		assertEquals(3, UserService.getLastestBalanceId(db, 1));
		assertEquals(0, UserService.getLastestBalanceId(db, 3));
	}

	/**
	 * Every score field is 10 and userId is 1. A put chained after the call replaces either value.
	 */
	private static JSONObject balance(long balanceId, int type, String time) throws Exception {
		return new JSONObject().put("balanceId", balanceId).put("userId", 1).put("scoreValueType", type)
				.put("amountScore", 10).put("availableScore", 10).put("growingScore", 10).put("totalScore", 10)
				.put("operateType", 1).put("comment", "付房租").put("createTime", time);
	}
}
