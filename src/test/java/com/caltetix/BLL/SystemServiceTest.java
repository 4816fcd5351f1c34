/*
 * Tests SystemService's storing and reading of banks, bank branches, compound search results and
 * recommended apps, with a new DBHelper for each test. The bank, branch and app parsers are each
 * called a second time on an id already stored, to check that they update that row in place
 * instead of adding one.
 */
package com.caltetix.BLL;

import static com.caltetix.BLL.TestData.arr;
import static org.junit.Assert.*;


import com.caltetix.dbmodels.AppRecommended;
import com.caltetix.dbmodels.Bank;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.entity.CellListItem;
import com.caltetix.marsbase.entitys.BankBranch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemServiceTest {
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
	public void keepsBanksAndBranches() throws Exception {
		SystemService.parseBank2Db(db, arr(bank(3, "ICBC", 1), bank(4, "CCB", 0)));
		// Bank 4 is updated in place: still two rows, now with code CCB2 and with a subbranch.
		SystemService.parseBank2Db(db, arr(bank(4, "CCB2", 1)));
		assertEquals(2, db.getBankDao().countOf());
		Bank bank = SystemService.getBankById(db, 4);
		assertEquals("CCB2", bank.getBankCode());
		assertTrue(bank.isHasSubbranch());
		// An unknown id gives null.
		assertNull(SystemService.getBankById(db, 5));

		SystemService.parseBranchList(db, arr(branch(1, 3, "330100", "西湖支行"), branch(2, 3, "330200", "海曙支行"),
				branch(3, 4, "330100", "建行支行")));
		// Renames branch 1. The query below for bank 3 and city 330100 leaves out branch 2 (other
		// city) and branch 3 (other bank).
		SystemService.parseBranchList(db, arr(branch(1, 3, "330100", "西湖路支行")));
		List<BankBranch> branches = SystemService.getBankBranchListFromDb(db, 3, "330000", "330100");
		assertEquals(1, branches.size());
		assertEquals("西湖路支行", branches.get(0).getBranchName());
		// The JSON form of the same query returns the same single branch.
		assertEquals(1, SystemService.getExcludeBranchList(db, 3, "330000", "330100").getJSONObject(0).getInt("branchId"));
		// A branch with only branchId makes parseBranchList return null rather than throw.
		assertNull(SystemService.parseBranchList(db, arr(new JSONObject().put("branchId", 9))));
	}

	/**
	 * The code is used as the name too; hasSubbranch is 1 or 0.
	 */
	private static JSONObject bank(int id, String code, int hasSubbranch) throws Exception {
		return new JSONObject().put("bankId", id).put("code", code).put("name", code).put("isHasSubbranch", hasSubbranch)
				.put("logoUrl", "");
	}

	private static JSONObject branch(int id, int bankId, String cityCode, String name) throws Exception {
		return new JSONObject().put("branchId", id).put("bankId", bankId).put("branchName", name)
				.put("provinceCode", "330000").put("cityCode", cityCode).put("modifyTime", "2015-06-01 10:00:00");
	}

	@Test
	public void parsesCompounds() throws Exception {
		// The province code and the three names are not in the input. They are expected to be
		// filled in from cityCode and areaCode, and the search text is kept as searchCellName.
		List<CellListItem> cells = SystemService.parseCellList(RuntimeEnvironment.getApplication(), "西湖", arr(
				new JSONObject().put("cityCode", "330100").put("areaCode", "330106").put("addr", "文三路1号")
						.put("name", "西湖花园").put("cellId", "9")));
		CellListItem cell = cells.get(0);
		assertEquals("330000 浙江省 杭州市 西湖区 西湖", cell.getProvinceCode() + " " + cell.getProvinceName() + " "
				+ cell.getCityName() + " " + cell.getAreaName() + " " + cell.getSearchCellName());
		// An item with only a short cityCode makes parseCellList return null.
		assertNull(SystemService.parseCellList(RuntimeEnvironment.getApplication(), "x",
				arr(new JSONObject().put("cityCode", "3"))));
	}

	@Test
	public void keepsRecommendedApps() throws Exception {
		// App 3 is deleted, and the second call renames app 1 in place.
		SystemService.parseAppRecommendedToDb(db, arr(app(1, 2, 0), app(2, 1, 0), app(3, 0, 1)));
		SystemService.parseAppRecommendedToDb(db, arr(app(1, 2, 0).put("appName", "租房宝2")));
		// By sortNo, deleted ones left out.
		List<AppRecommended> apps = SystemService.getAppRecommendedListFromDb(db);
		assertEquals(2, apps.size());
		// Ascending sortNo puts app 2 (sortNo 1) before app 1 (sortNo 2).
		assertEquals(2, apps.get(0).getAppId());
		assertEquals("租房宝2", apps.get(1).getAppName());
		// The JSON list leaves out the deleted app as well.
		assertEquals(2, SystemService.getExcludeAppRecommendedList(db).length());
	}

	private static JSONObject app(int id, int sortNo, int deleted) throws Exception {
		return new JSONObject().put("appId", id).put("appName", "应用" + id).put("appDesc", "").put("isDeleted", deleted)
				.put("downloadUrl", "").put("imgUrl", "").put("sortNo", sortNo);
	}
}
