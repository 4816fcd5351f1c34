/*
 * Builds org.json payloads for the service tests. obj turns a space-separated key list into an
 * object with every key set to 0, then lays the given key/value pairs over it. arr wraps its
 * arguments in a JSONArray. user and rentData combine these for the user and rent-data shapes,
 * putting their fixed ids after the extras so those ids always win. The shape constants are plain
 * key lists and hold no mutable state.
 */
package com.caltetix.BLL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Server payloads in the shapes the services parse: every key of a shape is 0 unless given.
 */
public final class TestData {
	/**
	 * Each shape is one string of keys separated by single spaces, because obj splits on " ".
	 */
	static final String USER = "userId accountState accountStateImg1 accountStateImg2 createTime credentialNo credentialType"
			+ " displayName email isRealEmail isRealMobile isVip mobile photo realNameImg1 realNameImg2 realNamePassSourceType"
			+ " realNameState name userType userLevelName userLevelId growupScore availableScore orderPassRate expiredScore scoreConvertDate";
	static final String ORDER = "orderId amountMoney arriveAccountType auditTime capitalState createTime creatorId creatorName"
			+ " creatorUserRole isDeleted isInformPayee modifyTime orderName orderNo orderState orderType ownerId payedTime"
			+ " payeeBankCity payeeBankId payeeBankProvince payeeCardNo payeeName payeePhone payeeSubbranch payeeType payerName"
			+ " payerPhone cancelTime withdrawedTime payoutTime";
	static final String RENT = "rentId arriveAccountType cancelComment capitalState coalWaterFee contractNo creatorId deposit"
			+ " earnestMoney earnestRate earnestRateDiscount earnestState handleMoneyT0 handleMoneyT0rate handleMoneyT0rateDiscount"
			+ " handleMoneyT1 handleMoneyT1rate handleMoneyT1rateDiscount houseId modifyTime messageContent isNeedRentImg orderId"
			+ " orderState orderType ownerId payMonthBegin payMonthEnd refferOrderId rentBeginDate rentEndDate rentExpense"
			+ " isRentHandleMoney rentPayed rentPayModel isT1free isVip";
	static final String HOUSE = "houseId acreage addr areaCode cellName cityCode creatorId deck hallCount provinceCode modifyTime"
			+ " rentType roomCount supporting createTime isOwner isDeleted hasContract";
	public static final String PAYMENT = "recordId amountMoney createTime isDeleted netPayId netPayWay orderId orderType payChannelId"
			+ " payerId paymentRecordType modifyTime";
	static final String ORDER_IMG = "imgId createTime fileName orderId isDeleted path";
	static final String HOUSE_IMG = "imgId createTime fileName category houseId isDeleted path";
	static final String MARK = "markId createTime modifyPayeeComment modifyPayeeState orderId orderType modifyTime";

	/**
	 * keyValues is read in pairs, key then value; e.g. obj("a b", "b", 5) gives {a:0, b:5}. An odd
	 * count throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
	 * ClassCastException.
	 */
	public static JSONObject obj(String keys, Object... keyValues) throws JSONException {
		JSONObject object = new JSONObject();
		for (String key : keys.split(" ")) {
			object.put(key, 0);
		}
		// Runs after the zero defaults so the given values replace them; a later pair with the
		// same key replaces an earlier one.
		for (int i = 0; i < keyValues.length; i += 2) {
			object.put((String) keyValues[i], keyValues[i + 1]);
		}
		return object;
	}

	/**
	 * Arrays.asList keeps the argument order; arr() with no arguments gives an empty array.
	 */
	public static JSONArray arr(Object... items) {
		return new JSONArray(Arrays.asList(items));
	}

	static JSONObject user(long userId, Object... keyValues) throws JSONException {
		// userId is put after the extras, so a userId among keyValues is overridden;
		// hasUserAccount is not in USER and is always false.
		return obj(USER, keyValues).put("userId", userId).put("hasUserAccount", false);
	}

	/**
	 * The saveRentData payload of one order, its rent record (rentId = orderId) and its house; the
	 * extra keys go into all three.
	 */
	public static JSONObject rentData(long orderId, long houseId, JSONArray payments, Object... keyValues) throws JSONException {
		// The same extras go into the order, rent and house objects. The ids and cellName are put
		// afterwards so extras cannot change them, and rentId always equals orderId. Both image
		// lists are always empty.
		return new JSONObject().put("orderRecord", obj(ORDER, keyValues).put("orderId", orderId))
				.put("rentRecord", obj(RENT, keyValues).put("rentId", orderId).put("orderId", orderId).put("houseId", houseId))
				.put("rentHouse", obj(HOUSE, keyValues).put("houseId", houseId).put("cellName", "西湖小区"))
				.put("paymentList", payments).put("orderImgList", arr()).put("houseImgList", arr());
	}
}
