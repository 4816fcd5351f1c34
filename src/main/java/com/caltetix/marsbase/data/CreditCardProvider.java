/*
 * Holds a fixed in-memory catalogue of supported banks, built once when the class loads. Each
 * table row becomes a CreditCard that is put into two places: a list kept in table order and a map
 * keyed by the numeric id. Callers read the full list, look up one card by id, or test whether an
 * id is 16.
 */
package com.caltetix.marsbase.data;

import com.caltetix.marsbase.entitys.CreditCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreditCardProvider {

	/**
	 * Keyed by column 0 of each row, so getCreditCard(12) returns the CCB entry and an id absent
	 * from the table, such as 1, returns null.
	 */
	private static Map<Integer, CreditCard> map = new HashMap<Integer, CreditCard>();

	/**
	 * Keeps the table's order, with CCB first. getCreditCards returns this same list object, so
	 * changes a caller makes to it are seen by every other caller.
	 */
	private static ArrayList<CreditCard> creditCards;

	static {
		// Each row is {id, display name, bank code, limit description, supports real-name audit}.
		// The casts in the loop below depend on exactly this order and these types.
		Object[][] banks = {
				{ 12, "建设银行", "CCB", "单笔限额10000元，单日限额10000元",
						true },
				{ 16, "招商银行", "CMB", "单笔限额10000元，单日限额10000元",
						false },
				{ 5, "农业银行", "ABC", "单笔限额500元，单日限额5000元", true },
				{ 4, "工商银行", "ICBC", "单笔限额10000元，单日限额10000元",
						true },
				{ 29, "平安银行", "SPAB", "单笔限额10000元，单日限额10000元",
						true },
				{ 19, "中信银行", "CITIC", "单笔限额10000元，单日限额10000元",
						true },
				{ 13, "光大银行", "CEB", "单笔限额10000元，单日限额10000元",
						true },
				{ 9, "中国银行", "BOC", "单笔限额10000元，单日限额10000元",
						true },
				{ 17, "民生银行", "CMBC", "单笔限额10000元，单日限额10000元",
						true },
				{ 33, "浦发银行", "SPDB", "单笔限额10000元，单日限额10000元",
						true },
				{ 15, "兴业银行", "CIB", "单笔限额5000元，单日限额10000元", true },
				{ 30, "中国邮储银行", "PSBC", "单笔限额10000元，单日限额10000元",
						true },
				{ 25, "华夏银行", "HXB", "单笔限额10000元，单日限额10000元",
						true },
				{ 20, "广发银行", "GDB", "单笔限额10000元，单日限额10000元",
						true },
				{ 10, "上海银行", "SHB", "单笔限额10000元，单日限额10000元",
						true },
				{ 22, "杭州银行", "HZCB", "单笔限额10000元，单日限额10000元",
						true },
				{ 8, "北京银行", "BJB", "单笔限额5000元，单日限额5000元", true },
				{ 27, "宁波银行", "NBB", "单笔限额10000元，单日限额10000元",
						true } };

		creditCards = new ArrayList<CreditCard>();
		for (int i = 0; i < banks.length; i++) {
			Object[] bank = banks[i];
			CreditCard creditCard = new CreditCard();
			String code = (String) bank[2];
			int id = (Integer) bank[0];
			creditCard.setId(id);
			creditCard.setName((String) bank[1]);
			// The drawable is resolved from the code as written, before it is upper-cased. Every
			// code in the table is already upper-case, so both forms match.
			creditCard.setResId(SystemService.getBankCodeForDrawable(code));
			creditCard.setDescription((String) bank[3]);
			creditCard.setCode(code.toUpperCase());
			creditCard.setSupportRealNameAudit((Boolean) bank[4]);
			// A duplicate id would replace the map entry while the list kept both cards. The ids
			// in the table are all distinct.
			map.put(id, creditCard);
			creditCards.add(creditCard);
		}
	}

	public static ArrayList<CreditCard> getCreditCards() {
		return creditCards;
	}

	/**
	 * China Merchants Bank (CMB, id 16) pays without a real-name check.
	 */
	public static boolean isChinaMerchantsBank(int id) {
		return id == 16;
	}

	/**
	 * HashMap returns null both for a null gateId and for an id that is not in the table.
	 */
	public static CreditCard getCreditCard(Integer gateId) {
		return map.get(gateId);
	}
}
