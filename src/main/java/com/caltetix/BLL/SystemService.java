/*
 * Static helpers that move bank, bank-branch and recommended-app data between server JSON arrays
 * and the local ORMLite database reached through a DBHelper, plus lookups for bank logos, cell
 * lists enriched with place names, and credit cards. The parse methods upsert row by row: each
 * looks up an existing row by its server id, copies the JSON fields onto it, then updates or
 * creates it. The getExclude methods read rows back through the query helpers and reduce them to
 * small JSON arrays of ids and modify markers. Failures inside the try blocks are caught and
 * logged under TAG, and the method then returns null or simply stops.
 */
package com.caltetix.BLL;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.caltetix.core.util.DateUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.dbmodels.AppRecommended;
import com.caltetix.dbmodels.Bank;
import com.caltetix.marsbase.entitys.BankBranch;
import com.caltetix.marsbase.entitys.CreditCard;
import com.caltetix.marsbase.data.CreditCardProvider;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.entity.CellListItem;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemService {
	private static final String TAG = "SystemService";

	/**
	 * Upserts each bank keyed by bankId: if queryForEq finds rows, the first one is updated;
	 * otherwise a new Bank is created. Each row is written on its own, so an entry that lacks a
	 * field ends the loop with an exception while the banks before it stay saved.
	 */
	public static void parseBank2Db(DBHelper dbHelper, JSONArray bankJsonArray) {
		try {
			Dao<Bank, Integer> bankDao = dbHelper.getBankDao();

			for (int i = 0; i < bankJsonArray.length(); i++) {
				JSONObject v = bankJsonArray.getJSONObject(i);
				int bankId = v.getInt("bankId");

				boolean isUpdate = false;
				Bank bank = null;
				List<Bank> list = bankDao.queryForEq("bankId", bankId);
				if (list.size() > 0) {
					isUpdate = true;
					bank = list.get(0);
				} else {
					bank = new Bank();
				}

				bank.setBankCode(v.getString("code"));
				bank.setBankId(v.getInt("bankId"));
				bank.setBankName(v.getString("name"));
				// Only the value 1 marks a bank as having sub-branches; 0 or any other number
				// stores false.
				bank.setHasSubbranch(v.getInt("isHasSubbranch") == 1);
				bank.setLogoUrl(v.getString("logoUrl"));

				if (isUpdate) {
					bankDao.update(bank);
				} else {
					bankDao.create(bank);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, String.format("parseBank2Db failed:%s", e.getMessage()));
		}
	}

	/**
	 * Looks up by primary key and returns null both when no row has that id and when the DAO call
	 * fails.
	 */
	public static Bank getBankById(DBHelper dbHelper, int bankId) {

		Bank bank = null;
		try {
			Dao<Bank, Integer> bankDao = dbHelper.getBankDao();

			bank = bankDao.queryForId(bankId);

		} catch (Exception e) {
			Log.w(TAG, String.format("getBankById failed, bankId:%s, %s",
					bankId, e.getMessage()));
		}
		return bank;
	}

	public static JSONArray getExcludeBankListFromDb(DBHelper dbHelper) {
		JSONArray array = null;
		try {
			array = new JSONArray();
			Dao<Bank, Integer> bankDao = dbHelper.getBankDao();
			List<Bank> bankList = bankDao.queryForAll();
			for (int i = 0; i < bankList.size(); i++) {
				JSONObject item = new JSONObject();
			}
			return array;
		} catch (Exception e) {
			Log.w(TAG,
					String.format("getExcludeBankListFromDb failed",
							e.getMessage()));
		}
		return null;
	}

	/**
	 * Maps a bank code to its logo drawable without regard to case, since the code is upper-cased
	 * first. Several banks accept two codes; for example "bjb" becomes "BJB" and yields
	 * bank_bjbank. Returns 0 for null, empty or unknown codes, so callers must check for 0 before
	 * using the result as a resource id.
	 */
	@SuppressLint("DefaultLocale")
	public static int getBankCode4Drawable(DBHelper dbHelper, String bankCode) {
		int bank_drawable_id = 0;
		if (!StringUtil.isNullOrEmpty(bankCode)) {
			String strBankCode = bankCode.toUpperCase();
			if (strBankCode.equals("ICBC")) {
				bank_drawable_id = R.drawable.bank_icbc;
			} else if (strBankCode.equals("ABC")) {
				bank_drawable_id = R.drawable.bank_abc;
			} else if (strBankCode.equals("COMM")) {
				bank_drawable_id = R.drawable.bank_comm;
			} else if (strBankCode.equals("BJBANK")
					|| strBankCode.equals("BJB")) {
				bank_drawable_id = R.drawable.bank_bjbank;
			} else if (strBankCode.equals("BOC")) {
				bank_drawable_id = R.drawable.bank_boc;
			} else if (strBankCode.equals("BOS") || strBankCode.equals("SHB")) {
				bank_drawable_id = R.drawable.bank_bos;
			} else if (strBankCode.equals("CCB")) {
				bank_drawable_id = R.drawable.bank_ccb;
			} else if (strBankCode.equals("CEB")) {
				bank_drawable_id = R.drawable.bank_ceb;
			} else if (strBankCode.equals("CIB")) {
				bank_drawable_id = R.drawable.bank_cib;
			} else if (strBankCode.equals("CMB")) {
				bank_drawable_id = R.drawable.bank_cmb;
			} else if (strBankCode.equals("CMBC")) {
				bank_drawable_id = R.drawable.bank_cmbc;
			} else if (strBankCode.equals("CITIC")) {
				bank_drawable_id = R.drawable.bank_citic;
			} else if (strBankCode.equals("GDB")) {
				bank_drawable_id = R.drawable.bank_gdb;
			} else if (strBankCode.equals("HZCB")) {
				bank_drawable_id = R.drawable.bank_hzcb;
			} else if (strBankCode.equals("HXBANK")
					|| strBankCode.equals("HXB")) {
				bank_drawable_id = R.drawable.bank_hxbank;
			} else if (strBankCode.equals("SPABANK")
					|| strBankCode.equals("SPAB")) {
				bank_drawable_id = R.drawable.bank_spabank;
			} else if (strBankCode.equals("PSBC")) {
				bank_drawable_id = R.drawable.bank_psbc;
			} else if (strBankCode.equals("SPDB")) {
				bank_drawable_id = R.drawable.bank_spdb;
			} else if (strBankCode.equals("ZJNX")) {
				bank_drawable_id = R.drawable.bank_zjnx;
			} else if(strBankCode.equals("NBCB") || strBankCode.equals("NBB")){
				bank_drawable_id = R.drawable.bank_nbcb;
			}

		}

		return bank_drawable_id;
	}

	/**
	 * Turns each JSON cell into a CellListItem whose province, city and area names come from
	 * GeoData, and tags every item with the searched cellName. Any missing field or bad code makes
	 * the whole result null rather than a partial list.
	 */
	public static List<CellListItem> parseCellList(Context context,
			String cellName, JSONArray cellJsonArray) {
		List<CellListItem> list = null;
		try {
			list = new ArrayList<CellListItem>();

			for (int i = 0; i < cellJsonArray.length(); i++) {
				JSONObject v = cellJsonArray.getJSONObject(i);
				CellListItem listItem = new CellListItem();

				String cityCode = v.getString("cityCode");
				String areaCode = v.getString("areaCode");

				// The province code is the first two characters of the city code followed by four
				// zeros; for example, cityCode "330100" gives "330000". A city code shorter than
				// two characters throws and ends the parse.
				String provinceCode = String.format("%s0000",
						cityCode.substring(0, 2));

				GeoData geoData = GeoData.getInstance(context);
				String provinceName = geoData
						.getProvinceNameByCode(provinceCode);
				// City names are looked up within the derived province, and area names within the
				// city.
				String cityName = geoData.getCityNameByCode(provinceCode,
						cityCode);
				String areaName = geoData.getAreaNameByCode(cityCode, areaCode);

				listItem.setAddress(v.getString("addr"));
				listItem.setProvinceCode(provinceCode);
				listItem.setCityCode(cityCode);
				listItem.setAreaCode(areaCode);
				listItem.setProvinceName(provinceName);
				listItem.setCityName(cityName);
				listItem.setAreaName(areaName);
				listItem.setCellName(v.getString("name"));
				listItem.setCellId(v.getString("cellId"));

				listItem.setSearchCellName(cellName);
				list.add(listItem);

			}
		} catch (Exception e) {
			list = null;
			Log.w(TAG, String.format("parseCellList failed:%s", e.getMessage()));
		}
		return list;
	}

	/**
	 * Upserts each branch keyed by branchId, the same way parseBank2Db does for banks, and returns
	 * every branch it wrote. On failure it returns null, although branches saved before the
	 * failing entry remain in the database.
	 */
	public static List<BankBranch> parseBranchList(DBHelper dbHelper,
			JSONArray branchJsonArray) {
		List<BankBranch> list = null;
		try {
			list = new ArrayList<BankBranch>();

			Dao<BankBranch, Integer> bankBranchDao = dbHelper
					.getBankBranchDao();

			for (int i = 0; i < branchJsonArray.length(); i++) {
				boolean isUpdate = false;
				JSONObject v = branchJsonArray.getJSONObject(i);
				int branchId = v.getInt("branchId");

				BankBranch bankBranch = null;
				List<BankBranch> bankBranchList = bankBranchDao.queryForEq(
						"branchId", branchId);
				if (bankBranchList.size() > 0) {
					isUpdate = true;
					bankBranch = bankBranchList.get(0);
				} else {
					bankBranch = new BankBranch();
				}
				bankBranch.setBranchId(branchId);
				bankBranch.setBankId(v.getInt("bankId"));
				bankBranch.setBranchName(v.getString("branchName"));
				bankBranch.setCityCode(v.getString("cityCode"));
				bankBranch.setProvinceCode(v.getString("provinceCode"));

				// modifyTime arrives as a string and is stored as whatever DateUtil.fromString
				// parses it into.
				bankBranch.setModifyTime(DateUtil.fromString(v.getString("modifyTime")));

				if (isUpdate) {
					bankBranchDao.update(bankBranch);
				} else {
					bankBranchDao.create(bankBranch);
				}

				list.add(bankBranch);
			}
			return list;
		} catch (Exception e) {
			Log.w(TAG,
					String.format("parseBranchList failed:%s", e.getMessage()));
		}

		return null;

	}

	/**
	 * Builds a JSON array of {branchId, modifyTime} for the stored branches of one bank in one
	 * province and city. If the lookup below fails it returns null; the size() call on that null
	 * is caught here, so this method then returns null too.
	 */
	public static JSONArray getExcludeBranchList(DBHelper dbHelper,
			int bankId, String provinceCode, String cityCode) {
		JSONArray array = null;
		try {
			array = new JSONArray();

			List<BankBranch> branchList = getBankBranchListFromDb(dbHelper,
					bankId, provinceCode, cityCode);

			for (int i = 0; i < branchList.size(); i++) {
				BankBranch bankBranch = branchList.get(i);
				JSONObject item = new JSONObject();
				item.put("branchId", bankBranch.getBranchId());
				item.put("modifyTime", bankBranch.getModifyTime());
				array.put(item);
			}
			return array;
		} catch (Exception e) {
			Log.w(TAG,
					String.format("getExcludeBranchList failed:%s",
							e.getMessage()));
		}
		return null;
	}

	/**
	 * The three filters are joined with AND, so a branch must match bank, province and city
	 * exactly. The method returns an empty list when nothing matches and null when the query
	 * fails.
	 */
	public static List<BankBranch> getBankBranchListFromDb(DBHelper dbHelper,
			int bankId, String provinceCode, String cityCode) {
		List<BankBranch> list = null;
		try {
			Dao<BankBranch, Integer> bankBranchDao = dbHelper
					.getBankBranchDao();
			QueryBuilder<BankBranch, Integer> qb = bankBranchDao
					.queryBuilder();
			list = qb.where()
					.eq("bankId", bankId)
					.and()
					.eq("provinceCode", provinceCode)
					.and()
					.eq("cityCode", cityCode).query();
		} catch (Exception e) {
			Log.w(TAG,
					String.format("getBankBranchListFromDb failed:%s",
							e.getMessage()));
		}
		return list;

	}

	/**
	 * Returns the stored apps that are not flagged deleted, in ascending sortNo order, or null on
	 * failure.
	 */
	public static List<AppRecommended> getAppRecommendedListFromDb(
			DBHelper dbHelper) {
		List<AppRecommended> list = null;
		try {
			Dao<AppRecommended, Integer> dao = dbHelper
					.getAppRecommendedDao();
			QueryBuilder<AppRecommended, Integer> qb = dao
					.queryBuilder();
			list = qb.orderBy("sortNo", true).where()
					.eq("isDelete", false)
					.query();
		} catch (Exception e) {
			Log.w(TAG,
					String.format("getAppRecommendedListFromDb failed:%s",
							e.getMessage()));
		}
		return list;

	}

	/**
	 * Upserts each recommended app keyed by appId. An isDeleted value of 1 marks the row deleted
	 * instead of removing it, so getAppRecommendedListFromDb later leaves it out. A failing entry
	 * stops the loop, and the rows saved before it stay saved.
	 */
	public static void parseAppRecommendedToDb(DBHelper dbHelper,
			JSONArray jsonArray) {
		try {
			Dao<AppRecommended, Integer> dao = dbHelper
					.getAppRecommendedDao();

			List<AppRecommended> appList = new ArrayList<AppRecommended>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				int appId = item.getInt("appId");

				boolean isUpdate = false;
				AppRecommended recommendedItem = null;
				List<AppRecommended> list = dao.queryForEq(
						"appId", appId);
				if (list.size() > 0) {
					isUpdate = true;
					recommendedItem = list.get(0);
				} else {
					recommendedItem = new AppRecommended();
				}

				recommendedItem.setAppId(item.getInt("appId"));
				recommendedItem.setAppDesc(item.getString("appDesc"));
				recommendedItem.setAppName(item.getString("appName"));
				recommendedItem.setDelete(item.getInt("isDeleted") == 1);
				recommendedItem.setDownloadUrl(item.getString("downloadUrl"));
				recommendedItem.setImgUrl(item.getString("imgUrl"));
				recommendedItem.setSortNo(item.getInt("sortNo"));

				if (isUpdate) {
					dao.update(recommendedItem);
				} else {
					dao.create(recommendedItem);
				}

				appList.add(recommendedItem);
			}
		} catch (Exception e) {
			Log.w(TAG,
					String.format("parseAppRecommendedToDb failed:%s",
							e.getMessage()));
		}
	}

	/**
	 * Reduces the stored visible apps to {appId, isDeleted} pairs, and returns null if the app
	 * lookup or the JSON building fails.
	 */
	public static JSONArray getExcludeAppRecommendedList(DBHelper dbHelper) {
		JSONArray array = null;
		try {
			array = new JSONArray();

			List<AppRecommended> appList = getAppRecommendedListFromDb(dbHelper);

			for (int i = 0; i < appList.size(); i++) {
				JSONObject item = new JSONObject();
				item.put("appId", appList.get(i).getAppId());
				item.put("isDeleted", appList.get(i).isDelete());
				array.put(item);
			}
			return array;
		} catch (Exception e) {
			Log.w(TAG,
					String.format("getExcludeAppRecommendedList failed:%s",
							e.getMessage()));
		}
		return null;

	}

	/**
	 * Credit card data comes from CreditCardProvider, not from the database helper.
	 */
	public static ArrayList<CreditCard> getCreditCards() {
		return CreditCardProvider.getCreditCards();
	}

	public static CreditCard getCreditCard(Integer id) {
		return CreditCardProvider.getCreditCard(id);
	}
}
