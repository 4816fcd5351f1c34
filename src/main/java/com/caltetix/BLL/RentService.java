/*
 * Keeps a local ORMLite copy of rental orders, rent records, houses, payments, financial marks and
 * images in step with JSON from a server, and answers the screens' questions from that copy.
 * Server lists enter through parseRentData or saveRentData. These hand each array to an upsert
 * method that looks a row up by its business id and then updates it or creates it.
 * getExcludeRentData goes the other way and lists the ids and change markers already held locally.
 * Read methods page and count orders, build detail and home maps, decide whether an order may be
 * repaid, re-rented or edited, and count, list and mark read the to-do notices drawn from the same
 * tables. Several queries filter on the shared orderStateList, which must be set before they run,
 * and most methods catch every exception, log it and return null, zero, false or nothing.
 */
package com.caltetix.BLL;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.caltetix.core.enums.EarnestStateEnum;
import com.caltetix.core.enums.ModifyPayeeStateEnum;
import com.caltetix.core.enums.OrderCapitalStateEnum;
import com.caltetix.core.enums.OrderStateEnum;
import com.caltetix.core.enums.OrderTypeEnum;
import com.caltetix.core.enums.PaymentRecordTypeEnum;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.core.enums.UserRoleEnum;
import com.caltetix.marsbase.utils.BigDecimal;
import com.caltetix.core.util.DateUtil;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.dbmodels.Bank;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderFinancialMark;
import com.caltetix.dbmodels.rent.OrderImg;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.PaymentRecord;
import com.caltetix.dbmodels.rent.RentHouse;
import com.caltetix.dbmodels.rent.RentHouseImg;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.dbmodels.user.User;
import com.caltetix.entity.NoticeObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, so orderStateList is shared by all callers.
 */
public class RentService {
	
	
	/**
	 * Type codes for the to-do notices. getToDoListFromDbByUserId stores one in each NoticeObject,
	 * and setNoticeReaded reads it back to pick which row to mark. Codes 1 to 4 are matched
	 * explicitly there; any other code falls to the charge-rent branch.
	 */
	private static final int ToDoTypeRealName = 1;
	private static final int TodoTypeAccountState = 2;
	private static final int TodoTypeOrderNeedUpload = 3;
	private static final int TodoTypeOrderModifyPayee = 4;
	private static final int TodoTypeOrderChargeRent = 5;
	
	/**
	 * Log tag for the warning that each caught exception produces.
	 */
	private static final String TAG = "RentService";
		
	/**
	 * Order states that count as live for the home list, the repay and re-rent checks and
	 * isRepayOrder, which all pass it to an in() clause. Callers share it, so it must be filled
	 * through the setter before those methods run.
	 */
	static public List<Integer> orderStateList = null;
	

	public static List<Integer> getOrderStateList() {
		return orderStateList;
	}
	public static void setOrderStateList(List<Integer> orderStateList) {
		RentService.orderStateList = orderStateList;
	}
	
		
	/**
	 * Reads all seven arrays before writing anything, so a missing key throws JSONException while
	 * the database is still untouched. The result holds the stored entity lists under the same
	 * keys the input used.
	 */
	public static JSONObject parseRentData(DBHelper help, JSONObject jsonData) throws JSONException {
		JSONObject rentData;
		JSONArray order = jsonData.getJSONArray("orderList");
		JSONArray rent = jsonData.getJSONArray("rentList");
		JSONArray house = jsonData.getJSONArray("houseList");
		JSONArray payment = jsonData.getJSONArray("paymentList");
		JSONArray financialMark = jsonData.getJSONArray("financialMarkList"); 
		JSONArray orderImg =  jsonData.getJSONArray("orderImgList");
		JSONArray houseImg =  jsonData.getJSONArray("houseImgList");
	
		// The upserts run in this order: orders, rents, houses, payments, financial marks, order
		// images, house images. Each one catches its own failure and returns null, so a list can
		// be null in the result while rows written by earlier upserts stay in place.
		List<OrderRecord> orderList = RentService.parseOrderRecord2Db(help, order);
		List<RentRecord> rentList = RentService.parseRentRecord2Db(help, rent);
		List<RentHouse> houseList = RentService.parseRentHouse2Db(help, house);
		List<PaymentRecord> paymentList = RentService.parsePaymentRecord2Db(help, payment);
		List<OrderFinancialMark> financialMarkList = RentService.parseOrderFinancialMark2Db(help, financialMark);
		List<OrderImg> orderImgList = RentService.parseOrderImg2Db(help, orderImg);
		List<RentHouseImg> houseImgList = RentService.parseRentHouseImg2Db(help, houseImg);
		rentData = new JSONObject();
		rentData.put("orderList", orderList);
		rentData.put("rentList", rentList);
		rentData.put("houseList", houseList);
		rentData.put("paymentList", paymentList);
		rentData.put("financialMarkList", financialMarkList);
		rentData.put("orderImgList", orderImgList);
		rentData.put("houseImgList", houseImgList);
		return rentData;
	}

	
	/**
	 * Builds, for each local table, a list of ids plus the markers that change when a row is
	 * edited: modify time, and for orders and rents also their states. The keys are the same names
	 * parseRentData reads.
	 */
	public static JSONObject getExcludeRentData(DBHelper help, long userId) {
		JSONObject excludeRentData;
		try{
			JSONArray excludeOrderList = new JSONArray();	
			Dao<OrderRecord, Integer> orderRecordDao = help.getOrderRecordDao();
			// Orders are matched on creatorId only, while the paged list queries also take rows
			// where the user is ownerId.
			List<OrderRecord> orderRecordList =  orderRecordDao.queryForEq("creatorId", userId);
			
			for(int i = 0; i < orderRecordList.size(); i ++){
				JSONObject orderRecord = new JSONObject();
				orderRecord.put("orderId", orderRecordList.get(i).getOrderId());
				orderRecord.put("capitalState", orderRecordList.get(i).getCapitalState());
				orderRecord.put("orderState", orderRecordList.get(i).getOrderState());
				// Order entries also carry audit, payed and payout times, each formatted by
				// DateUtil.formatDate.
				orderRecord.put("modifyTime", DateUtil.formatDate(orderRecordList.get(i).getModifyTime()));
				orderRecord.put("auditTime", DateUtil.formatDate(orderRecordList.get(i).getAuditTime()));
				orderRecord.put("payedTime", DateUtil.formatDate(orderRecordList.get(i).getPayedTime()));
				orderRecord.put("payoutTime", DateUtil.formatDate(orderRecordList.get(i).getPayoutTime()));
				excludeOrderList.put(orderRecord);
			}
			
			JSONArray excludeRentList = new JSONArray();
			Dao<RentRecord, Integer> rentRecordDao = help.getRentRecordDao();
			List<RentRecord> rentRecordList = rentRecordDao.queryForEq("creatorId", userId);
			
			for(int i = 0; i < rentRecordList.size(); i ++){
				JSONObject rentRecord = new JSONObject();
				rentRecord.put("rentId", rentRecordList.get(i).getRentId());
				rentRecord.put("capitalState", rentRecordList.get(i).getCapitalState());
				rentRecord.put("orderState", rentRecordList.get(i).getOrderState());
				rentRecord.put("modifyTime", DateUtil.formatDate(rentRecordList.get(i).getModifyTime()));
				excludeRentList.put(rentRecord);
			}
			
			JSONArray  excludeHouseList = new JSONArray();
			Dao<RentHouse, Integer> rentHouseDao = help.getRentHouseDao();
			List<RentHouse> rentHouseList  = rentHouseDao.queryForEq("creatorId", userId);
			
			for(int i = 0; i < rentHouseList.size(); i ++){
				JSONObject rentHouse = new JSONObject();
				rentHouse.put("houseId", rentHouseList.get(i).getHouseId());
				rentHouse.put("modifyTime", DateUtil.formatDate(rentHouseList.get(i).getModifyTime()));
				excludeHouseList.put(rentHouse);
				
			}
			
			JSONArray excludePaymentList = new JSONArray();
			Dao<PaymentRecord, Integer> paymentDao = help.getPaymentRecordDao();
			// Payments are matched on payerId, not on creatorId like the other tables.
			List<PaymentRecord> paymentList = paymentDao.queryForEq("payerId", userId);
			
			for(int i = 0; i < paymentList.size(); i ++){
				JSONObject paymentRecord = new JSONObject();
				paymentRecord.put("recordId", paymentList.get(i).getRecordId());
				paymentRecord.put("modifyTime", DateUtil.formatDate(paymentList.get(i).getModifyTime()));
				excludePaymentList.put(paymentRecord);
			}
			
			JSONArray excludeFinancialMarkList = new JSONArray();
			Dao<OrderFinancialMark, Integer> orderFinancialMarkDao = help.getOrderFinancialMarkDao();
			List<OrderFinancialMark> orderFinancialMarkList = orderFinancialMarkDao.queryForEq("creatorId", userId);
			
			for(int i = 0; i < orderFinancialMarkList.size(); i ++){
				JSONObject orderFinancialMark = new JSONObject();
				orderFinancialMark.put("markId", orderFinancialMarkList.get(i).getMarkId());
				orderFinancialMark.put("modifyTime", DateUtil.formatDate(orderFinancialMarkList.get(i).getModifyTime()));
				excludeFinancialMarkList.put(orderFinancialMark);
			}
			
			
			JSONArray excludeOrderImgList = new JSONArray();
			Dao<OrderImg, Integer> orderImgDao = help.getOrderImageDao();
			// Image rows are not filtered by user: every local order image is listed with its
			// delete flag.
			List<OrderImg> orderImgList = orderImgDao.queryForAll();
			
			for(int i = 0; i < orderImgList.size(); i ++){
				JSONObject orderImg = new JSONObject();
				orderImg.put("imgId",orderImgList.get(i).getImgId());
				// The key written here is isDelete, while the upsert methods read isDeleted.
				orderImg.put("isDelete", orderImgList.get(i).getIsDeleted());
				excludeOrderImgList.put(orderImg);
			}
	
	
			JSONArray excludeHouseImgList = new JSONArray();
			Dao<RentHouseImg, Integer> houseImgDao = help.getRentHouseImageDao();
			List<RentHouseImg> rentHouseImgList = houseImgDao.queryForAll();
			
			for(int i = 0; i < rentHouseImgList.size(); i ++){
				JSONObject rentHouseImg = new JSONObject();
				rentHouseImg.put("imgId", rentHouseImgList.get(i).getImgId());
				rentHouseImg.put("isDelete", rentHouseImgList.get(i).getIsDeleted());
				excludeHouseImgList.put(rentHouseImg);
			}
			
			excludeRentData = new JSONObject();
			excludeRentData.put("orderList", excludeOrderList);
			excludeRentData.put("rentList", excludeRentList);
			excludeRentData.put("houseList", excludeHouseList);
			excludeRentData.put("paymentList", excludePaymentList);
			excludeRentData.put("financialMarkList", excludeFinancialMarkList);
			excludeRentData.put("orderImgList", excludeOrderImgList);
			excludeRentData.put("houseImgList", excludeHouseImgList);
			// The object is returned from inside try. The finally block then clears the local
			// variable, which in Java does not change a value already being returned. Only the
			// catch path reaches the later return, which gives null.
			return excludeRentData;	
		}catch(Exception e){
			Log.w(TAG, String.format("getExcludeRentData failed:%s", e.getMessage()));
		}finally{
			excludeRentData = null;
		}
		return excludeRentData;
	}
	
	
	/**
	 * Upserts each order in the array, keyed by orderId. The first stored row with that id is
	 * updated in place; otherwise a new row is created, so sending the same order again replaces
	 * its fields instead of adding a row. Any JSON or database error stops the loop, logs, and
	 * returns null, and rows handled before the failure stay written. An empty array yields an
	 * empty list.
	 */
	public static List<OrderRecord> parseOrderRecord2Db(DBHelper helper, JSONArray json) {

		List<OrderRecord> orderRecordList = new ArrayList<OrderRecord>();
		try {
			JSONObject item;
			Dao<OrderRecord, Integer> orderRecordDao = helper.getOrderRecordDao();

			for (int i = 0; i < json.length(); i++) {
				item = json.getJSONObject(i);
				long orderId = item.getLong("orderId");
				OrderRecord orderRecord;
				boolean isUpdate = false;
				List<OrderRecord> list = orderRecordDao.queryForEq("orderId", orderId);
				if (list.size() > 0) {
					isUpdate = true;
					orderRecord = list.get(0);
				}
				else{
					orderRecord = new  OrderRecord();
				}
				orderRecord.setOrderId(orderId);
				// Each getX call throws if its key is absent, so every order object must carry all
				// of these keys.
				orderRecord.setAmountMoney(item.getDouble("amountMoney"));
				orderRecord.setArriveAccountType(item.getInt("arriveAccountType"));
				orderRecord.setAuditTime(DateUtil.fromString(item.getString("auditTime")));
				orderRecord.setCapitalState(item.getInt("capitalState"));
				orderRecord.setCreateTime(DateUtil.fromString(item
						.getString("createTime")));
				orderRecord.setCreatorId(item.getLong("creatorId"));
				orderRecord.setCreatorName(item.getString("creatorName"));
				orderRecord.setCreatorUserRole(item.getInt("creatorUserRole"));
				orderRecord.setDeleted(item.getInt("isDeleted"));
				orderRecord.setInformPayee(item.getInt("isInformPayee"));
				orderRecord.setModifyTime(DateUtil.fromString((item
						.getString("modifyTime"))));
				orderRecord.setOrderName(item.getString("orderName"));
				orderRecord.setOrderNo(item.getString("orderNo"));
				orderRecord.setOrderState(item.getInt("orderState"));
				orderRecord.setOrderType(item.getInt("orderType"));
				orderRecord.setOwnerId(item.getLong("ownerId"));
				orderRecord.setPayedTime(DateUtil.fromString((item
						.getString("payedTime"))));
				// payeeBankCity and payeeBankProvince carry codes. The matching names are reset to
				// empty here and filled later by setProvinceCityNameToPayeeBankByOrderId, so each
				// sync of an order wipes names set before it.
				orderRecord.setPayeeBankCityCode(item
						.getString("payeeBankCity"));
				orderRecord.setPayeeBankCityName("");
				orderRecord.setPayeeBankId(item.getInt("payeeBankId"));
				orderRecord.setPayeeBankProvinceCode(item
						.getString("payeeBankProvince"));
				orderRecord.setPayeeBankProvinceName("");
				orderRecord.setPayeeCardNo(item.getString("payeeCardNo"));
				orderRecord.setPayeeName(item.getString("payeeName"));
				orderRecord.setPayeePhone(item.getString("payeePhone"));
				orderRecord.setPayeeSubbranch(item.getString("payeeSubbranch"));
				orderRecord.setPayeeType(item.getInt("payeeType"));
				orderRecord.setPayerName(item.getString("payerName"));
				orderRecord.setPayerPhone(item.getString("payerPhone"));
				orderRecord.setCancelTime(DateUtil.fromString(item.getString("cancelTime")));
				orderRecord.setWithdrawedTime(DateUtil.fromString(item.getString("withdrawedTime")));
				// The read flag is not taken from JSON. An updated order keeps its local isReaded
				// value; a newly created one starts with the entity's default.
				orderRecord.setPayoutTime(DateUtil.fromString(item.getString("payoutTime")));
				// Only a row read back from the database carries the local key that update needs,
				// so isUpdate, and not the orderId, decides between update and create.
				if(isUpdate)
				{
					orderRecordDao.update(orderRecord);	
				}
				else{
					orderRecordDao.create(orderRecord);
				}
				orderRecordList.add(orderRecord);
			}
			return orderRecordList;
		} catch (Exception e) {
			Log.w(TAG, String.format("parseOrderRecord2Db failed:%s", e.getMessage()));
		}
		return null;
	}


	/**
	 * Same upsert pattern as parseOrderRecord2Db, keyed by rentId. The local read flag used by the
	 * upload notice is not in the JSON, so an update keeps it.
	 */
	public static List<RentRecord> parseRentRecord2Db(DBHelper help, JSONArray json) {
		List<RentRecord> rentRecordList = new ArrayList<RentRecord>();
		try {
			JSONObject item;
			Dao<RentRecord, Integer> rentRecordDao = help.getRentRecordDao();
			for (int i = 0; i < json.length(); i++) {
				item = json.getJSONObject(i);
				long rentId = item.getLong("rentId");
				RentRecord rentRecord;
				boolean isUpdate = false;
				List<RentRecord> list = rentRecordDao.queryForEq("rentId", rentId);
				if(list.size() > 0){
					isUpdate = true;
					rentRecord = list.get(0);
				}
				else{
					rentRecord = new RentRecord();
				}

				rentRecord.setRentId(rentId);
				rentRecord.setArriveAccountType(item.getInt("arriveAccountType"));
				rentRecord.setCancelComment(item.getString("cancelComment"));
				rentRecord.setCapitalState(item.getInt("capitalState"));
				rentRecord.setCoalWaterFee(item.getDouble("coalWaterFee"));
				rentRecord.setContractNo(item.getString("contractNo"));
				rentRecord.setCreatorId(item.getLong("creatorId"));
				rentRecord.setDeposit(item.getDouble("deposit"));
				rentRecord.setEarnestMoney(item.getDouble("earnestMoney"));
				rentRecord.setEarnestRate(item.getDouble("earnestRate"));
				rentRecord.setEarnestRateDiscount(item.getDouble("earnestRateDiscount"));
				rentRecord.setEarnestState(item.getInt("earnestState"));
				rentRecord.setHandleMoneyT0(item.getDouble("handleMoneyT0"));
				rentRecord.setHandleMoneyT0rate(item.getDouble("handleMoneyT0rate"));
				rentRecord.setHandleMoneyT0rateDiscount(item.getDouble("handleMoneyT0rateDiscount"));
				rentRecord.setHandleMoneyT1(item.getDouble("handleMoneyT1"));
				rentRecord.setHandleMoneyT1rate(item.getDouble("handleMoneyT1rate"));
				rentRecord.setHandleMoneyT1rateDiscount(item.getDouble("handleMoneyT1rateDiscount"));
				rentRecord.setHouseId(item.getLong("houseId"));
				rentRecord.setModifyTime(DateUtil.fromString((item.getString("modifyTime"))));
				rentRecord.setMessageContent(item.getString("messageContent"));
				rentRecord.setNeedRentImg(item.getInt("isNeedRentImg"));
				rentRecord.setOrderId(item.getLong("orderId"));
				rentRecord.setOrderState(item.getInt("orderState"));
				rentRecord.setOrderType(item.getInt("orderType"));
				rentRecord.setOwnerId(item.getLong("ownerId"));
				rentRecord.setPayMonthBegin(DateUtil.fromString(item.getString("payMonthBegin")));
				rentRecord.setPayMonthEnd(DateUtil.fromString(item.getString("payMonthEnd")));
				// refferOrderId links this rent to the order it continues, with 0 meaning none.
				// The repay, re-rent and isRepayOrder checks follow this link.
				rentRecord.setRefferOrderId(item.getLong("refferOrderId"));
				rentRecord.setRentBeginDate(DateUtil.fromString(item.getString("rentBeginDate")));
				rentRecord.setRentEndDate(DateUtil.fromString(item.getString("rentEndDate")));
				rentRecord.setRentExpense(item.getDouble("rentExpense"));
				rentRecord.setIsRentHandleMoney(item.getInt("isRentHandleMoney"));
				rentRecord.setRentPayed(item.getDouble("rentPayed"));
				rentRecord.setRentPayModel(item.getInt("rentPayModel"));
				rentRecord.setIsT1free(item.getInt("isT1free"));
	            rentRecord.setIsVip(item.getInt("isVip"));
				if(isUpdate)
				{
					rentRecordDao.update(rentRecord);
				}
				else
				{
					rentRecordDao.create(rentRecord);
				}
				rentRecordList.add(rentRecord);
			}
			
			return rentRecordList;
		}catch (Exception e) {
			Log.w(TAG, String.format("parseRentRecord2Db failed:%s", e.getMessage()));
		}
		return null;
	}

	
	/**
	 * Upserts houses keyed by houseId, with the same update-or-create pattern and the same null
	 * return on any failure.
	 */
	public static List<RentHouse> parseRentHouse2Db(DBHelper help, JSONArray json) {
		List<RentHouse> rentHouseList = new ArrayList<RentHouse>();
		try {
			JSONObject item;
			Dao<RentHouse, Integer> rentHouseDao = help.getRentHouseDao();
			for (int i = 0; i < json.length(); i++) {
				item = json.getJSONObject(i);
				long houseId = item.getLong("houseId");
				RentHouse rentHouse;
				boolean isUpdate = false;
				List<RentHouse> list = rentHouseDao.queryForEq("houseId", houseId);
				if(list.size() > 0){
					isUpdate = true;
					rentHouse = list.get(0);
				}
				else{
					rentHouse = new RentHouse();
				}
				rentHouse.setHouseId(houseId);
				rentHouse.setAcreage(item.getDouble("acreage"));
				rentHouse.setAddr(item.getString("addr"));
				rentHouse.setAreaCode(item.getString("areaCode"));
				// Area and province names are cleared here and filled afterwards by
				// setProvinceCityAreaNameToRentHouseByHouseId. The city name is not set by this
				// upsert, so an updated row keeps the one it had.
				rentHouse.setAreaName("");
				rentHouse.setCellName(item.getString("cellName"));
				rentHouse.setCityCode(item.getString("cityCode"));
				rentHouse.setCreatorId(item.getLong("creatorId"));
				rentHouse.setDeck(item.getLong("deck"));
				rentHouse.setHallCount(item.getInt("hallCount"));
				rentHouse.setProvinceCode(item.getString("provinceCode"));
				rentHouse.setProvinceName("");
				rentHouse.setModifyTime(DateUtil.fromString(item.getString("modifyTime")));
				rentHouse.setRentType(item.getInt("rentType"));
				rentHouse.setRoomCount(item.getInt("roomCount"));
				rentHouse.setSupporting(item.getInt("supporting"));
				// createTime is stored as the raw string, unlike the other times here, which go
				// through DateUtil.fromString.
				rentHouse.setCreateTime(item.getString("createTime"));
				rentHouse.setIsOwner(item.getInt("isOwner"));
				rentHouse.setIsDeleted(item.getInt("isDeleted"));
				rentHouse.setHasContract(item.getInt("hasContract"));
				if(isUpdate)
				{
					rentHouseDao.update(rentHouse);				
				}
				else{
					rentHouseDao.create(rentHouse);
				}
				rentHouseList.add(rentHouse);
			}	
			
	
			return rentHouseList;
		}catch (Exception e) {
			Log.w(TAG, String.format("parseRentHouse2Db failed:%s", e.getMessage()));
		}
		return null;
	}


	/**
	 * Upserts financial marks keyed by markId, with the same pattern as the other upserts.
	 */
	public static List<OrderFinancialMark> parseOrderFinancialMark2Db(DBHelper help, JSONArray json) {
		List<OrderFinancialMark> orderFinancialMarkList = new ArrayList<OrderFinancialMark>();
		try {
			Dao<OrderFinancialMark, Integer> orderFinancialMarkDao = help.getOrderFinancialMarkDao();

			JSONObject item;
			for (int i = 0; i < json.length(); i++) {
				item = json.getJSONObject(i);
				long markId = item.getLong("markId");
				OrderFinancialMark orderFinancialMark;
				boolean isUpdate = false;
				List<OrderFinancialMark> list = orderFinancialMarkDao.queryForEq("markId", markId);
				if(list.size() >0){
					isUpdate = true;
					orderFinancialMark = list.get(0);
				}
				else{
					orderFinancialMark = new OrderFinancialMark();
				}
				orderFinancialMark.setMarkId(markId);
				orderFinancialMark.setCreateTime(DateUtil.fromString(item.getString("createTime")));
				orderFinancialMark.setModifyPayeeComment(item.getString("modifyPayeeComment"));
				// modifyPayeeState is the value the to-do methods compare with NEED_USER_MODIFY.
				// The last-read state is not in the JSON, so an update keeps the value stored
				// locally.
				orderFinancialMark.setModifyPayeeState(item.getInt("modifyPayeeState"));
				orderFinancialMark.setOrderId(item.getLong("orderId"));
				orderFinancialMark.setOrderType(item.getInt("orderType"));
				orderFinancialMark.setModifyTime(DateUtil.fromString(item.getString("modifyTime")));				
				if(isUpdate)
				{
					orderFinancialMarkDao.update(orderFinancialMark);
				}
				else
				{
					orderFinancialMarkDao.create(orderFinancialMark);
				}
				orderFinancialMarkList.add(orderFinancialMark);
			}
			
			return orderFinancialMarkList;	
		}catch (Exception e) {
			Log.w(TAG, String.format("parseOrderFinancialMark2Db failed:%s", e.getMessage()));
		}
		return null;
	}
	
	
	/**
	 * Upserts payments keyed by recordId, using the same pattern.
	 */
	public static List<PaymentRecord> parsePaymentRecord2Db(DBHelper help, JSONArray json) {
		List<PaymentRecord> paymentRecordList = new ArrayList<PaymentRecord>();
		try{
			Dao<PaymentRecord, Integer> paymentRecordDao = help.getPaymentRecordDao();
			
			JSONObject item;
			for (int i = 0; i < json.length(); i++) {
				item = json.getJSONObject(i);
				long recordId = item.getLong("recordId");
				PaymentRecord paymenyRecord = new PaymentRecord();
				boolean isUpdate = false;
				List<PaymentRecord> list = paymentRecordDao.queryForEq("recordId", recordId);
				if(list.size() > 0){
					isUpdate = true;
					paymenyRecord = list.get(0);
				}
				else{
					paymenyRecord = new PaymentRecord();
				}
				
				paymenyRecord.setRecordId(recordId);
				paymenyRecord.setAmountMoney(item.getDouble("amountMoney"));
				paymenyRecord.setCreateTime(DateUtil.fromString(item.getString("createTime")));
				paymenyRecord.setIsDeleted(item.getInt("isDeleted"));
				paymenyRecord.setNetPayId(item.getLong("netPayId"));
				paymenyRecord.setNetPayWay(item.getInt("netPayWay"));
				paymenyRecord.setOrderId(item.getLong("orderId"));
				paymenyRecord.setOrderType(item.getInt("orderType"));
				paymenyRecord.setPayChannelId(item.getLong("payChannelId"));
				paymenyRecord.setPayerId(item.getLong("payerId"));
				// getRentPayedByOrderId and getPaymentRecordsByOrderId count only payments whose
				// type is NOMAL, so this field decides which payments are counted.
				paymenyRecord.setPaymentRecordType(item.getInt("paymentRecordType"));
				paymenyRecord.setModifyTime(DateUtil.fromString(item.getString("modifyTime")));
				if(isUpdate)
				{
					paymentRecordDao.update(paymenyRecord);
				}
				else
				{
					paymentRecordDao.create(paymenyRecord);
				}
				
				paymentRecordList.add(paymenyRecord);
			}
			
			return paymentRecordList;
		}catch (Exception e) {
			Log.w(TAG, String.format("parsePaymentRecord2Db failed:%s", e.getMessage()));
		}
		return null;
	}
	
	
	/**
	 * Upserts order images keyed by imgId, using the same pattern.
	 */
	public static List<OrderImg> parseOrderImg2Db(DBHelper help, JSONArray json) {
		List<OrderImg> orderImgList = new ArrayList<OrderImg>();
		try{
			Dao<OrderImg, Integer> orderImgDao = help.getOrderImageDao();
			JSONObject item;
			for (int i = 0; i < json.length(); i++) {
				item = json.getJSONObject(i);
				long imgId = item.getLong("imgId");
				OrderImg orderImg;
				boolean isUpdate = false;
				List<OrderImg> list = orderImgDao.queryForEq("imgId", imgId);
				if(list.size() > 0){
					isUpdate = true;
					orderImg = list.get(0);
				}
				else
				{
					orderImg = new OrderImg();
				}
				
				orderImg.setImgId(imgId);
				orderImg.setCreateTime(DateUtil.fromString(item.getString("createTime")));
				orderImg.setFileName(item.getString("fileName"));
				orderImg.setOrderId(item.getLong("orderId"));
				orderImg.setIsDeleted(item.getInt("isDeleted"));
				orderImg.setPath(item.getString("path"));
				if(isUpdate)
				{
					orderImgDao.update(orderImg);
				}
				else
				{
					orderImgDao.create(orderImg);
				}
				
				orderImgList.add(orderImg);
			}
			
			return orderImgList;
		}catch (Exception e) {
			Log.w(TAG, String.format("parseOrderImg2Db failed:%s", e.getMessage()));
		}
		return null;
	}
	
	
	/**
	 * Upserts house images keyed by imgId, using the same pattern.
	 */
	public static List<RentHouseImg> parseRentHouseImg2Db(DBHelper help, JSONArray json) {
		List<RentHouseImg> rentHouseImgList = new ArrayList<RentHouseImg>();
		try{
			Dao<RentHouseImg, Integer> rentHouseImgDao = help.getRentHouseImageDao();
			JSONObject item;
			for (int i = 0; i < json.length(); i++) {
				item = json.getJSONObject(i);
				long imgId = item.getLong("imgId");
				RentHouseImg rentHouseImg ;
				boolean isUpdate = false;
				List<RentHouseImg> list = rentHouseImgDao.queryForEq("imgId", imgId);
				if(list.size() > 0){
					isUpdate = true;
					rentHouseImg = list.get(0);
				}
				else
				{
					rentHouseImg = new RentHouseImg();
				}
				rentHouseImg.setImgId(imgId);
				rentHouseImg.setCreateTime(DateUtil.fromString(item.getString("createTime")));
				rentHouseImg.setFileName(item.getString("fileName"));
				rentHouseImg.setCategory(item.getInt("category"));
				// The houseId value goes into the orderId column. Queries for a house's images
				// therefore match orderId against a house id, as getReRentDataFromDbByOrderId
				// does.
				rentHouseImg.setOrderId(item.getLong("houseId"));
				rentHouseImg.setIsDeleted(item.getInt("isDeleted"));
				rentHouseImg.setPath(item.getString("path"));
				if(isUpdate)
				{
					rentHouseImgDao.update(rentHouseImg);
				}
				else
				{
					rentHouseImgDao.create(rentHouseImg);
				}
				rentHouseImgList.add(rentHouseImg);
			}
			
			return rentHouseImgList;
		}catch (Exception e) {
			Log.w(TAG, String.format("parseRentHouseImg2Db failed:%s", e.getMessage()));
		}
		return null;
	}

	
	
	/**
	 * Returns one page of orders the user created or owns, newest createTime first. pageIndex is
	 * 1-based: pageIndex 3 with pageSize 20 skips 40 rows and takes the next 20. Returns null on
	 * failure, which callers must tell apart from an empty page.
	 */
	public static List<OrderRecord> getOrderRecordListFromDbByUserId(DBHelper db, long userId, int pageSize, int pageIndex ) {
		List<OrderRecord> orderList = new ArrayList<OrderRecord>();
		try{
			Dao<OrderRecord, Integer> genericDao = db.getOrderRecordDao();
			orderList = genericDao.queryBuilder().orderBy("createTime", false)
					.offset(( pageIndex- 1) * pageSize).limit(pageSize).where()
					.eq("creatorId", userId).or().eq("ownerId", userId).query();
		}
		catch (Exception e) {
			Log.w(TAG, String.format("getOrderRecordListFromDbByUserId failed:%s", e.getMessage()));
			orderList = null;
		}
		return orderList;
	}
	
	/**
	 * Adds an orderType filter to the same page query. When orderType is 0, it delegates to the
	 * unfiltered overload.
	 */
	public static List<OrderRecord> getOrderRecordListFromDbByUserId(DBHelper db, long userId, int pageSize, int pageIndex, int orderType ) {
		List<OrderRecord> orderList;
		if(orderType == 0){ // 0表示订单列表展示全部数据
			orderList= getOrderRecordListFromDbByUserId(db, userId, pageSize, pageIndex);
		}
		else{
			orderList = new ArrayList<OrderRecord>();
			try{
				Dao<OrderRecord, Integer> genericDao = db.getOrderRecordDao();
				orderList = genericDao.queryBuilder()
						.orderBy("createTime", false)
						.offset((pageIndex - 1) * pageSize)
						.limit(pageSize)
						.where()
						.eq("creatorId", userId)
						.or()
						.eq("ownerId", userId)
						.and()
						.eq("orderType", orderType).query();
			}catch(Exception e){
				Log.w(TAG, String.format("getOrderRecordListFromDbByUserId failed:%s",e.getMessage()));
				orderList = null;
			}	
		}
		return orderList;
	}
	
	
	
	
	/**
	 * Returns every row up to the end of page index, not a single page. With index 3 and pageSize
	 * 20 it gives the first 60 orders by newest createTime, so a list already on screen can be
	 * refreshed in one query.
	 */
	public static List<OrderRecord> getLoadedOrderRecordListFromDbByUserId(DBHelper db,long userId, long index, int pageSize) {
		List<OrderRecord> orderList = new ArrayList<OrderRecord>();
		try{		
			Dao<OrderRecord, Integer> genericDao = db.getOrderRecordDao();
			orderList = genericDao.queryBuilder().orderBy("createTime", false).limit(pageSize * index).where()
					.eq("creatorId", userId)
					.or()
					.eq("ownerId", userId)
			        .query();
		}
		catch (Exception e) {
			Log.w(TAG, String.format("getLoadedOrderRecordListFromDbByUserId failed:%s", e.getMessage()));
			orderList = null;
		}	
		return orderList;
	}
	
	
	
	
	/**
	 * When orderType is 0, delegates to the unfiltered overload; other values add an orderType
	 * filter to the same cumulative query.
	 */
	public static List<OrderRecord> getLoadedOrderRecordListFromDbByUserId(DBHelper db,long userId, long index, int pageSize, int orderType) {
		List<OrderRecord> orderList ;
		if(orderType == 0){ // 0表示订单列表展示全部数据
			orderList = getLoadedOrderRecordListFromDbByUserId(db, userId, index, pageSize);
		}
		else{
			orderList = new ArrayList<OrderRecord>();
			try{		
				Dao<OrderRecord, Integer> genericDao = db.getOrderRecordDao();
				orderList = genericDao.queryBuilder()
						.orderBy("createTime", false)
						.limit(pageSize * index)
						.where()
						.eq("creatorId", userId)
						.or()
						.eq("ownerId", userId)
						.and()
						.eq("orderType", orderType)
						.query();
			}catch (Exception e) {
				Log.w(TAG, String.format("getLoadedOrderRecordListFromDbByUserId failed:%s", e.getMessage()));
				orderList = null;
			}
		}				
		return orderList;
	}

	
	
	/**
	 * Counts by loading every matching order and taking the list size. A failure logs and returns
	 * 0, the same value a user with no orders gets.
	 */
	public static int getOrderCountFromDbByUserId(DBHelper db, long userId) {
		int count = 0;
		try{
			Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
			QueryBuilder<OrderRecord, Integer> qb = orderRecordDao.queryBuilder();
			count = qb.where().eq("creatorId", userId).or().eq("ownerId", userId).query().size();
		}catch(Exception e){
			Log.w(TAG, String.format("getOrderRecordListFromDbByUserId failed:%s", e.getMessage()));
		}
		return count;
	}	

	
	/**
	 * Same count with an extra orderType filter. Unlike the list methods, orderType 0 here is not
	 * treated as all types.
	 */
	public static int getrentCountByOrderTypeFromDbByUserId(DBHelper db, long userId, int orderType) {
		int count = 0;
		try{
			Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
			QueryBuilder<OrderRecord, Integer> qb = orderRecordDao.queryBuilder();
			count = qb.where()
					.eq("creatorId", userId)
					.or()
					.eq("ownerId", userId)
					.and()
					.eq("orderType", orderType)
					.query()
					.size();
		}catch(Exception e){
			Log.w(TAG, String.format("getOrderRecordListFromDbByUserId failed:%s", e.getMessage()));
		}
		return count;
	}	

	

	/**
	 * Returns the first house stored with that houseId, or null when none exists or the query
	 * fails.
	 */
	public static RentHouse getRentHouseByHouseId(DBHelper db, long houseId) {
		RentHouse house = null;
		try{
			Dao<RentHouse, Integer> rentHouseDao = db.getRentHouseDao();
			List<RentHouse> queryList = rentHouseDao.queryForEq("houseId", houseId);
		    house = queryList.size() > 0 ? queryList.get(0) : null; 
 		}
		catch (Exception e) {
			Log.w(TAG, String.format("getRentRecordByOrderId failed:%s", e.getMessage()));
		}	
		return house;
	}
	
	
	
	/**
	 * The query sets no ordering, so if several rent rows share the orderId, the one returned is
	 * whichever comes first. Returns null when none is found or the query fails.
	 */
	public static RentRecord getRentRecordByOrderId(DBHelper db, long orderId) {
		RentRecord record = null;
		try{
			Dao<RentRecord, Integer> rentRecordDao = db.getRentRecordDao();
			List<RentRecord> queryList = rentRecordDao.queryForEq("orderId", orderId);
		    record = queryList.size() > 0 ? queryList.get(0) : null; 
 		}
		catch (Exception e) {
			Log.w(TAG, String.format("getRentRecordByOrderId failed:%s", e.getMessage()));
		}	
		return record;
	}
	

	
	
	/**
	 * Returns the first order with that orderId, or null when it is absent or the query fails.
	 */
	public static OrderRecord getOrderRecordByOrderId(DBHelper db, long orderId) {
		OrderRecord record = null;
		try{
			Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
			List<OrderRecord> queryList = orderRecordDao.queryForEq("orderId", orderId);
		    record = queryList.size() > 0 ? queryList.get(0) : null; 
 		}
		catch (Exception e) {
			Log.w(TAG, String.format("getOrderRecordByOrderid failed:%s", e.getMessage()));
		}	
		return record;
	}
	

	
	/**
	 * Builds the home list. For each house the user created that is neither deleted nor flagged
	 * isOwner, it takes that house's rent with the latest payMonthEnd among the states in
	 * orderStateList. That rent is paired with the house and its order. Houses with no such rent
	 * are left out. If a found rent's order is missing, get(0) throws and the whole call returns
	 * null.
	 */
	public static List<Map<String,Object>> getHomeIndexRentData(DBHelper db, long userId) {
		List<Map<String,Object>> resultList = new ArrayList<Map<String, Object>>();
		try{
			Dao<RentHouse, Integer> rentHouseDao = db.getRentHouseDao();
			QueryBuilder<RentHouse,Integer> qbRentHouse = rentHouseDao.queryBuilder();
			Dao<RentRecord,Integer> rentRecordDao = db.getRentRecordDao();
			QueryBuilder<RentRecord, Integer> qbRentRecord = rentRecordDao.queryBuilder();
			Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
			
			List<RentHouse> houseList = qbRentHouse.orderBy("houseId", false)
					.where()
					.eq("creatorId", userId)
					.and()
					.eq("isDeleted", 0)
					.and()
					.eq("isOwner", 0)
					.query();
			
			for(RentHouse rentHouse : houseList ){
				RentRecord rentRecord = qbRentRecord.orderBy("payMonthEnd", false)
						.where().eq("houseId", rentHouse.getHouseId())
						.and()
						.in("orderState", orderStateList)
						.queryForFirst();
				
				if(rentRecord != null){
					OrderRecord orderRecord = orderRecordDao.queryForEq("orderId", rentRecord.getOrderId()).get(0);
					Map<String, Object> resultItem = new HashMap<String, Object>();
					resultItem.put("rentRecord", rentRecord);
					resultItem.put("rentHouse", rentHouse);
					resultItem.put("orderRecord", orderRecord);
					resultList.add(resultItem);
				}
			}
			
			// As in getExcludeRentData, the finally assignment does not change the list already
			// being returned; only the catch path returns null.
			return resultList;
					
		}catch(Exception e){
			Log.w(TAG, String.format("getHomeIndexRentData failed:%s", e.getMessage()));
		}
		finally{
			resultList = null;
		}
		return resultList;
	}

	
	/**
	 * Builds an order's detail map: the order, its rent with the latest payMonthEnd, the house
	 * that rent points to, the bank for the payee bank id, the paid total and the financial mark.
	 * A missing order, rent or house makes get(0) or getHouseId throw, so the result is null. Only
	 * the financial mark may be null inside a map that is returned.
	 */
	public static Map<String,Object> getOrderDetailByOrderId(DBHelper db, long orderId) {
		Map<String, Object> map = null;
		try{
			Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
			OrderRecord orderRecord = orderRecordDao.queryForEq("orderId", orderId).get(0);
			Dao<RentRecord, Integer> rentRecordDao = db.getRentRecordDao();
			QueryBuilder<RentRecord,Integer> qbRentRecord = rentRecordDao.queryBuilder();
			RentRecord rentRecord = qbRentRecord.orderBy("payMonthEnd", false).where().eq("orderId", orderId)
					.queryForFirst();
			
			Dao<RentHouse,Integer> rentHouseDao = db.getRentHouseDao();
			RentHouse rentHouse = rentHouseDao.queryForEq("houseId", rentRecord.getHouseId()).get(0);
			Dao<OrderFinancialMark, Integer> orderFinancialMarkDao = db.getOrderFinancialMarkDao();

			OrderFinancialMark orderFinancialMark = null;
			List<OrderFinancialMark> orderFinancialMarkList = orderFinancialMarkDao.queryForEq("orderId", orderId);
			if(orderFinancialMarkList.size() > 0){
				orderFinancialMark = orderFinancialMarkList.get(0);
			}
			
			// rentPayed is stored as null when getRentPayedByOrderId fails.
			BigDecimal rentPayed = RentService.getRentPayedByOrderId(db, orderId);
			
			Bank bank = SystemService.getBankById(db, orderRecord.getPayeeBankId());
			map = new HashMap<String, Object>();
			map.put("orderRecord", orderRecord);
			map.put("rentRecord", rentRecord);
			map.put("rentHouse", rentHouse);
			map.put("bank", bank);
			map.put("rentPayed", rentPayed);
			map.put("orderFinancialMark", orderFinancialMark);
				
	
		}catch(Exception e){
			Log.w(TAG, String.format("getOrderDetailByOrderId failed: %s", e.getMessage()));
			map = null;
		}
		return map;
	}
	

	/**
	 * Passes each NOMAL payment's amount for the order to add, on one instance started from
	 * BigDecimal.getInstance(), and returns that instance. Payments of other record types are not
	 * included. Returns null on failure.
	 */
	public static BigDecimal getRentPayedByOrderId(DBHelper db, long orderId) {
		try{
			Dao<PaymentRecord, Integer> paymentRecordDao = db.getPaymentRecordDao();
			QueryBuilder<PaymentRecord,Integer> qb = paymentRecordDao.queryBuilder();
			List<PaymentRecord> paymentList = qb.where().eq("orderId", orderId)
					.and().eq("paymentRecordType", PaymentRecordTypeEnum.NOMAL.getValue()).query();

			BigDecimal instance = BigDecimal.getInstance();
			
			for(int i = 0; i < paymentList.size(); i ++){
				PaymentRecord item = paymentList.get(i);
				instance.add(BigDecimal.getInstance(Double.valueOf(item.getAmountMoney())));
			}
			return instance;
			
	
		}catch(Exception e){
			Log.w(TAG,String.format("getOrderDetailByOrderId failed: %s",e.getMessage()));
		}
		return null;
	}

	
	/**
	 * Lists an order's NOMAL payments, oldest first. The finally block turns a null result into an
	 * empty list, so callers never receive null. Only SQLException is caught here.
	 */
	public static List<PaymentRecord> getPaymentRecordsByOrderId(DBHelper db,long orderId){
		List<PaymentRecord> recordList = null;
		try{
			Dao<PaymentRecord,Integer> paymentDao = db.getPaymentRecordDao();
			recordList = paymentDao.queryBuilder()
					.orderBy("createTime", true)
					.where()
					.eq("orderId", orderId)
					.and()
					.eq("paymentRecordType", PaymentRecordTypeEnum.NOMAL.getValue())
					.query();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(recordList == null){
				recordList = new ArrayList<PaymentRecord>();
			}
		}
		return recordList;
	}

	
	/**
	 * Saves one order as composed on the device. The single order, rent and house objects are
	 * wrapped in one-element arrays so the array upserts can be reused. A missing key throws
	 * before any write, and the method returns 0. The upserts catch their own errors and return
	 * null, which is ignored here, so a failed upsert still returns the orderId. Financial marks
	 * are not part of this payload.
	 */
	public static long saveRentData(DBHelper db, JSONObject data) {
		long orderId = 0;
		try{
			JSONArray houseImgList = data.getJSONArray("houseImgList");
			JSONArray orderImgList = data.getJSONArray("orderImgList");
			JSONArray paymentList = data.getJSONArray("paymentList");
			JSONObject rentHouse = data.getJSONObject("rentHouse");
			JSONObject rentRecord = data.getJSONObject("rentRecord");
			JSONObject orderRecord = data.getJSONObject("orderRecord");
			JSONArray rentHouseList = new JSONArray();
			rentHouseList.put(rentHouse);
			JSONArray rentRecordList = new JSONArray();
			rentRecordList.put(rentRecord);
			JSONArray orderRecordList = new JSONArray();
			orderRecordList.put(orderRecord);
			RentService.parseOrderRecord2Db(db,orderRecordList);
			RentService.parseRentRecord2Db(db,rentRecordList);
			RentService.parseRentHouse2Db(db,rentHouseList);
			RentService.parseOrderImg2Db(db,orderImgList);
			RentService.parseRentHouseImg2Db(db,houseImgList);
			RentService.parsePaymentRecord2Db(db,paymentList);
			orderId = orderRecord.getLong("orderId");
		}catch(Exception e){
			Log.w(TAG, String.format("getOrderDetailByOrderId failed: %s",e.getMessage()));
			orderId = 0;
		}
		return orderId;
	}
	

	/**
	 * Decides whether another payment may be made on the current lease. It loads the order's rent,
	 * finds the newest live rent in the same chain, and requires that rent to be PAYOUTING before
	 * the date test. A missing rent, or any error, gives false.
	 */
	public static boolean isAllowRePayByOrderId(DBHelper db, long orderId, long userId) {	
		RentRecord rentRecord = getRentRecordByOrderId(db, orderId);
		
		if (rentRecord == null) {
			return false;
		}
		
		long refferOrderId;

		// The chain root is refferOrderId when it is positive, otherwise the order's own id. For
		// example, order 105 with refferOrderId 100 searches with 100, while order 100 with no
		// reference also searches with 100.
		if (rentRecord.getRefferOrderId() > 0) {
			refferOrderId = rentRecord.getRefferOrderId();
		} else {
			refferOrderId = rentRecord.getOrderId();
		}

		try {

			Dao<RentRecord, Integer> rentRecordDao = db.getRentRecordDao();
			// Takes the highest rentId among rows that match the user, the order or the chain
			// root, and a state in orderStateList. Reordering the chained eq, or, and and in calls
			// changes which rows match.
			RentRecord lastRentRecord = rentRecordDao.queryBuilder()
					.orderBy("rentId", false)
					.where()
					.eq("creatorId", userId)
					.and()
					.eq("ownerId", userId)
					.and()
					.eq("orderId", orderId)
					.or()
					.eq("refferOrderId", refferOrderId)
					.and()
					.in("orderState", orderStateList)
					.queryForFirst();
			
			// No live rent in the chain means there is nothing to pay on.
			if (lastRentRecord == null) {
				return false;
			}
			
			// Only a chain whose last rent has reached PAYOUTING can be extended.
			if (lastRentRecord.getCapitalState() != OrderCapitalStateEnum.PAYOUTING.getValue()) {
				return false;
			}

			// 已付月份未到租期结束，且当前日期也未到租期结束，才允许续付
			if (DateUtil.distanceDay(lastRentRecord.getPayMonthEnd(),lastRentRecord.getRentEndDate()) > 0&&DateUtil.distanceDay(DateUtil.getToday(), lastRentRecord.getRentEndDate()) > 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			Log.w(TAG, String.format("getOrderDetailByOrderId failed: %s", e.getMessage()));
		}
		return false;
	}
	
	
	/**
	 * Shares the chain-root lookup, the newest-live-rent query and the PAYOUTING check with
	 * isAllowRePayByOrderId; only the final date rule differs. A missing rent, or any error, gives
	 * false.
	 */
	public static boolean isAllowReRentByOrderId(DBHelper db, long orderId, long userId) {	
			
		RentRecord rentRecord = getRentRecordByOrderId(db, orderId);
		
		if (rentRecord == null) {
			return false;
		}
		
		long refferOrderId;
		
		if (rentRecord.getRefferOrderId() > 0) {
			refferOrderId = rentRecord.getRefferOrderId();
		} else 
		{
			refferOrderId = rentRecord.getOrderId();
		}
	
		try{
			Dao<RentRecord,Integer> rentRecordDao = db.getRentRecordDao();
			RentRecord lastRentRecord = rentRecordDao.queryBuilder()
				.orderBy("rentId", false)
				.where()
				.eq("creatorId", userId)
				.and()
				.eq("ownerId", userId)
				.and()
				.eq("orderId", orderId)
				.or()
				.eq("refferOrderId", refferOrderId)
				.and()
				.in("orderState", orderStateList)
				.queryForFirst();
			
			// No live rent in the chain means there is no lease to renew.
			if(lastRentRecord == null){
				return false;
			}
			
			if (lastRentRecord.getCapitalState() != OrderCapitalStateEnum.PAYOUTING.getValue()) {
				return false;
			}
			
			// 已付至租期结束，或租期已到，才允许续租
			if (DateUtil.distanceDay(lastRentRecord.getPayMonthEnd(), lastRentRecord.getRentEndDate())  == 0
					|| DateUtil.distanceDay(DateUtil.getToday(), lastRentRecord.getRentEndDate()) <= 0) {
				return true;
			} else {
				return false;
			}
	
	
		}catch(Exception e){
			Log.w(TAG,String.format("getOrderDetailByOrderId failed: %s",e.getMessage()));
		}
		return false;
    }
	

	
	/**
	 * Decides whether a rent record is a further payment on an existing lease rather than a new
	 * lease. Records with no order, no reference, or a reference to themselves are not. Otherwise
	 * it finds the newest earlier record in the chain (smaller rentId) with a live state. The
	 * record counts as a repayment when there is no such record, or when that record ends on the
	 * same rentEndDate. Errors give false.
	 */
	public static boolean isRepayOrder(DBHelper db, RentRecord rentRecord)
	{
				
		if((rentRecord == null) || (rentRecord.getOrderId() == 0))
			return false;
		
		if(rentRecord.getRefferOrderId() == 0 || rentRecord.getRefferOrderId() == rentRecord.getOrderId())
		{
			return false;
		}
		
		try{
			Dao<RentRecord,Integer> dao = db.getRentRecordDao();
			RentRecord refferRentRecord = dao.queryBuilder()
				.orderBy("rentId", false)
				.where()
				.eq("orderId", rentRecord.getOrderId())
				.or()
				.eq("refferOrderId", rentRecord.getRefferOrderId())
				.and()
				.lt("rentId", rentRecord.getRentId())
				.and()
				.in("orderState", orderStateList)
				.queryForFirst();
			
			if(refferRentRecord == null || refferRentRecord.getRentEndDate().equals(rentRecord.getRentEndDate()))
			{
				return true;
			}
			return false;
		}catch(Exception e){
			Log.w(TAG,String.format("isRepayOrder failed: %s",e.getMessage()));
		}
		return false;
		
	}
	
	/**
	 * A null record, or orderId 0, is an order not yet saved and is always editable. A saved one
	 * must have been created by this user, be a PAYRENT order, and still be NOMAL or AUDITING.
	 */
	public static boolean isAllowEditPayrentOrder(DBHelper db, long userId, RentRecord rentRecord)
	{
		if((rentRecord == null) || (rentRecord.getOrderId() == 0))
		{
			return true;
		}	
		if(rentRecord.getCreatorId() != userId)
		{
			return false;
		}			
		if(rentRecord.getOrderType() != OrderTypeEnum.PAYRENT.getValue())
		{
			return false;
		}
		
		if(rentRecord.getOrderState() != OrderStateEnum.NOMAL.getValue() && rentRecord.getOrderState() != OrderStateEnum.AUDITING.getValue())
		{
			return false;
		}
		
		// A continuation order whose money has moved past NOMAL stays editable only if it starts a
		// new lease rather than repaying the current one.
		if(rentRecord.getRefferOrderId() != 0 && rentRecord.getCapitalState() != OrderCapitalStateEnum.NOMAL.getValue())
		{
			return !isRepayOrder(db, rentRecord);
		}
		
		return true;
	}

	
	
	/**
	 * An unsaved order is editable; a saved one is editable only while its state is NOMAL or
	 * AUDITING.
	 */
	public static boolean isAllowEditHouse(DBHelper db, long userId, OrderRecord orderRecord)
	{
		if(orderRecord == null || orderRecord.getOrderId() == 0)
			return true;
		if(orderRecord.getOrderState() != OrderStateEnum.NOMAL.getValue() && orderRecord.getOrderState() != OrderStateEnum.AUDITING.getValue())
			return false;
		return true;
	}

	
	
	/**
	 * Unsaved records are editable. A saved record is refused when both its order state and its
	 * capital state have left NOMAL; if either one is still NOMAL, it goes on to the payment
	 * check.
	 */
	public static boolean isAllowEditMoney(DBHelper db,RentRecord rentRecord){
		if((rentRecord == null) || (rentRecord.getOrderId() == 0))
		{
			return true;
		}

		if((rentRecord.getOrderState() != OrderStateEnum.NOMAL.getValue()) && (rentRecord.getCapitalState() != OrderCapitalStateEnum.NOMAL.getValue()))
		{
			return false;
		}

		BigDecimal zeroMoney = BigDecimal.getInstance();
		
		String zeroMoneyString = zeroMoney.toString();
		
		// Compares text forms: the paid total must print the same as a fresh zero instance. A
		// failed payment lookup turns into the string "null", which never matches, so the answer
		// is then false.
		String rentPayedString = String.valueOf(getRentPayedByOrderId(db, rentRecord.getOrderId()));
		
		if(zeroMoneyString.equals(rentPayedString))
			return true;
		else
			return false;
	}

	
	
	/**
	 * Maps the two states to a display label. NOMAL reads as awaiting payment when the viewer owns
	 * the order, otherwise as awaiting the tenant's payment. AUDITING reads as awaiting review.
	 * AUDITED_PASS reads as complete once the capital state is PAYOUTING, and as paying the
	 * landlord before that.
	 */
	public static  String getOrderStateDesc(int orderState, int captialState, long ownderId, long userId)
	{
		String orderStateDesc;
		if(orderState == OrderStateEnum.NOMAL.getValue())
		{
			if(ownderId == userId)
			{
				orderStateDesc = "等待付款";
			}
			else
			{
				orderStateDesc = "等待租客付款";
			}
		}
		else if(orderState == OrderStateEnum.AUDITING.getValue())
		{
			orderStateDesc = "等待审核";
		}
		else if(orderState == OrderStateEnum.AUDITED_PASS.getValue())
		{
			if(captialState == OrderCapitalStateEnum.PAYOUTING.getValue())
			{
				orderStateDesc = "完成";
			}
			else
			{
				orderStateDesc = "支付给房东";
			}
		}
		else
		{
			// Every other order state is treated as cancelled, and the capital state chooses
			// between refunding, cancelled with a refund, and plain cancelled.
			if(captialState == OrderCapitalStateEnum.WITHDRAWING.getValue())
			{
				orderStateDesc = "退款中";
			}
			else if(captialState == OrderCapitalStateEnum.WITHDRAWED.getValue())
			{
				orderStateDesc = "已取消(有退款)";
			}
			else
			{
				orderStateDesc = "已取消";
			}
		}
		return orderStateDesc;
	}

	
	

	/**
	 * Returns the house and all of its rent records, latest payMonthEnd first. A missing house
	 * makes get(0) throw, so the result is null.
	 */
	public static Map<String, Object> getHouseHomeDataFromDbByHouseId(DBHelper db, long houseId, long userId) {
		
		try{
			Dao<RentHouse, Integer> rentHouseDao = db.getRentHouseDao();
			RentHouse rentHouse = rentHouseDao.queryForEq("houseId", houseId).get(0);
			
			Dao<RentRecord,Integer> rentRecordDao = db.getRentRecordDao();		
			List<RentRecord> rentRecordList = rentRecordDao.queryBuilder()
					.orderBy("payMonthEnd", false).where().eq("houseId", houseId).query();
			
			Map<String,Object> map = new HashMap<String, Object>();
			
			map.put("rentHouse", rentHouse);
			map.put("rentRecordList", rentRecordList);
			
			return map;
		}
		catch (Exception e) {
			Log.w(TAG, String.format("getHouseDetailDataFromDbByHouseId failed: %s", e.getMessage()));
		}
		return null;
	}

	
	
	/**
	 * Removes the row itself rather than setting isDeleted, the flag the home list filters on. A
	 * missing house is only logged.
	 */
	public static void  deleteRentHouse(DBHelper db, long houseId) {
		try{
			Dao<RentHouse, Integer> rentHouseDao = db.getRentHouseDao();
			RentHouse rentHouse = rentHouseDao.queryForEq("houseId", houseId).get(0);
			rentHouseDao.delete(rentHouse);
		}catch(Exception e){
			Log.w(TAG, String.format("setRentHouseIsDelete failed: %s", e.getMessage()));
		}
	}

	
	
	/**
	 * Prefills a new order from an existing one. orderId is 0, the value the edit checks treat as
	 * unsaved. refferOrderId is the source order, which ties the new rent into the chain read by
	 * the repay and re-rent checks. Dates come from the source's rent with the latest rentEndDate,
	 * formatted as yyyy-MM-dd. Returns null if the order, rent or house is missing.
	 */
	public static JSONObject getReRentDataFromDbByOrderId(DBHelper db, long orderId) {
		
		try{
			JSONObject object = new JSONObject();
			Dao<RentHouse, Integer> rentHouseDao = db.getRentHouseDao();
			Dao<RentRecord,Integer> rentRecordDao = db.getRentRecordDao();
			
			QueryBuilder<RentRecord,Integer> qbRentRecord = rentRecordDao.queryBuilder();
			Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
			
			OrderRecord orderRecord = orderRecordDao.queryForEq("orderId", orderId).get(0);
			RentRecord lastRentRecord = qbRentRecord.orderBy("rentEndDate", false).where().eq("orderId", orderId).queryForFirst();
			RentHouse rentHouse = rentHouseDao.queryForEq("houseId", lastRentRecord.getHouseId()).get(0);
			
			JSONObject orderRecordJson = new JSONObject();
			
			orderRecordJson.put("orderId", 0);
			orderRecordJson.put("payeeType", orderRecord.getPayeeType());
			orderRecordJson.put("payeeName", orderRecord.getPayeeName());
			orderRecordJson.put("payeePhone", orderRecord.getPayeePhone());
			orderRecordJson.put("payeeBankId", orderRecord.getPayeeBankId());
			orderRecordJson.put("payeeSubbranch", orderRecord.getPayeeSubbranch());
			// The payee bank keys use the same names parseOrderRecord2Db reads, and they carry
			// codes, not names.
			orderRecordJson.put("payeeBankProvince", orderRecord.getPayeeBankProvinceCode());
			orderRecordJson.put("payeeBankCity", orderRecord.getPayeeBankCityCode());
			orderRecordJson.put("payeeCardNo", orderRecord.getPayeeCardNo());
			orderRecordJson.put("isInformPayee", orderRecord.isInformPayee());
						
			
			JSONObject rentRecordJson = new JSONObject();
		
			rentRecordJson.put("refferOrderId", orderId);
			rentRecordJson.put("rentBeginDate", DateUtil.formatDate(lastRentRecord.getRentBeginDate(), "yyyy-MM-dd"));
			rentRecordJson.put("rentEndDate", DateUtil.formatDate(lastRentRecord.getRentEndDate(), "yyyy-MM-dd"));
			rentRecordJson.put("payMonthBegin", DateUtil.formatDate(lastRentRecord.getPayMonthBegin(), "yyyy-MM-dd"));
			rentRecordJson.put("payMonthEnd", DateUtil.formatDate(lastRentRecord.getPayMonthEnd(), "yyyy-MM-dd"));
			rentRecordJson.put("rentPayed", lastRentRecord.getRentPayed());
			rentRecordJson.put("deposit", lastRentRecord.getDeposit());
			rentRecordJson.put("coalWaterFee", lastRentRecord.getCoalWaterFee());
			
			
			JSONObject rentHouseJson = new JSONObject();
		
			rentHouseJson.put("rentType", rentHouse.getRentType());
			rentHouseJson.put("roomCount", rentHouse.getRoomCount());
			rentHouseJson.put("hallCount", rentHouse.getHallCount());
			rentHouseJson.put("provinceCode", rentHouse.getProvinceCode());
			rentHouseJson.put("cityCode", rentHouse.getCityCode());
			rentHouseJson.put("areaCode", rentHouse.getAreaCode());
			rentHouseJson.put("cellName", rentHouse.getCellName());
			rentHouseJson.put("addr", rentHouse.getAddr());
			rentHouseJson.put("supporting", rentHouse.getSupporting());
			rentHouseJson.put("hasContract", rentHouse.getHasContract());
			
			Dao<RentHouseImg,Integer> rentHouseImgDao = db.getRentHouseImageDao();
	
			// Matches rows whose orderId column equals this house id. For house images that column
			// holds house ids, as written by parseRentHouseImg2Db.
			List<RentHouseImg> rentHouseImgList = rentHouseImgDao.queryForEq("orderId", rentHouse.getHouseId());
			
			JSONArray rentHouseImgArray = new JSONArray(rentHouseImgList);
			
			Dao<OrderImg,Integer> orderImgDao = db.getOrderImageDao();
			
			// Order images are matched by the source orderId. The images returned go under
			// orderImgIdList, and the house images under houseImgIdList.
			List<OrderImg> orderImgList = orderImgDao.queryForEq("orderId", orderId);
			
			JSONArray orderImgArray = new JSONArray(orderImgList);
			
			object.put("orderRecord", orderRecordJson);
			object.put("rentRecord", rentRecordJson);
			object.put("rentHouse", rentHouseJson);
			object.put("orderImgIdList", orderImgArray);
			object.put("houseImgIdList", rentHouseImgArray);
			return object;
			
		}catch(Exception e){
			Log.w(TAG, String.format("getReRentDataFromDbByOrderId failed: %s", e.getMessage()));
		}
		return null;
	}
	
	/**
	 * 统计用户未读的待办提醒数量
	 * 包括：实名认证、账号所有人认证、上传租房资料、修改收款账号、收租金提醒
	 */

	public static int getUnreadToDoCountByUserId(DBHelper db, long userId) {
		// Counts the unread notices that getToDoListFromDbByUserId would list, using the same
		// queries, so the two must be changed together. A notice is unread when its stored
		// last-read state differs from the current state, or when its read flag is false.
		try {
			int auditingCount = 0;
			Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
			QueryBuilder<OrderRecord, Integer> orderRecordQb = orderRecordDao.queryBuilder();
			
			int auditingOrderCount = orderRecordQb
					.where()
					.eq("ownerId", userId)
					.and()
					.eq("orderState",
							OrderStateEnum.AUDITING.getValue())
					.query().size();

			// The real-name and account-owner notices apply only while the user owns at least one
			// order under audit.
			if (auditingOrderCount > 0) {
				User user = UserService.getUserFromDbByUserId(db, userId);
				//获取实名认证信息状况
				if ((user != null)
						&& ((user.getRealNameState() == RealNameStateEnum.NoAudit.getCode())
								|| (user.getRealNameState() == RealNameStateEnum.NoPass.getCode()))) {
					// Marking a notice read stores the current state as last read, so a later
					// change makes it unread again. For example, if the user last read NoAudit and
					// the state is now NoPass, the notice counts 1.
					if(user.getLastReadRealNameState() != user.getRealNameState()){
						auditingCount += 1;
					}
				}
				//获取账号所有人认证状况
				if ((user != null)
						&& ((user.getAccountState() == RealNameStateEnum.Nothing.getCode())
								|| (user.getAccountState() == RealNameStateEnum.NoPass.getCode()))) {
					if(user.getLastReadAccountState() != user.getAccountState()){
						auditingCount += 1;
					}
				}
			}
			
			// 添加提醒上传租房相关资料
			Dao<RentRecord, Integer> rentRecordDao = db.getRentRecordDao();
			QueryBuilder<RentRecord, Integer> rentRecordQb = rentRecordDao.queryBuilder();
			List<RentRecord> rentRecordList = rentRecordQb
					.where()
					.eq("ownerId", userId)
					.or()
					.eq("creatorId", userId)
					.and()
					.eq("orderState",OrderStateEnum.AUDITING.getValue())
					.and()
					.eq("isNeedRentImg", 1)
					.query();
			
			// Each upload notice not yet marked read adds one. updateRentRecordIsNeedOrderImg
			// clears isNeedRentImg, which removes the record from this query.
			if (rentRecordList.size() > 0) {
				for (RentRecord item : rentRecordList) {
					if (!item.isReaded()) {
						auditingCount += 1;
					}
				}
			}
			Dao<OrderFinancialMark, Integer> orderFinancialMarkDao = db
					.getOrderFinancialMarkDao();
			QueryBuilder<OrderFinancialMark, Integer> orderFinancialMarkQb = orderFinancialMarkDao.queryBuilder();
			List<OrderFinancialMark> orderFinacialMarkList = orderFinancialMarkQb
					.where()
					.eq("modifyPayeeState",
							ModifyPayeeStateEnum.NEED_USER_MODIFY.getValue())
					.query();
			
			
			// Only marks whose order is USER_PAYED and AUDITED_PASS are counted. A mark whose
			// order row is missing makes get(0) throw, and the whole count returns 0.
			for (OrderFinancialMark item : orderFinacialMarkList) {
				OrderRecord orderRecord = orderRecordDao
						.queryForEq("orderId", item.getOrderId()).get(0);
				if (orderRecord.getCapitalState() != OrderCapitalStateEnum.USER_PAYED.getValue()
						|| orderRecord.getOrderState() != OrderStateEnum.AUDITED_PASS.getValue()) {
					continue;
				}
				if(item.getLastReadModifyPayeeState() != item.getModifyPayeeState()){
					auditingCount += 1;
				}
			}
			
			// 添加 业务员收租金提醒
			List<OrderRecord> orderRecordList = orderRecordQb.where()
					.eq("ownerId", userId)
					.and()
					.eq("orderType", OrderTypeEnum.CHARGERENT.getValue())
					.and()
					.eq("orderState", OrderStateEnum.NOMAL.getValue())
					.and()
					.eq("capitalState", OrderCapitalStateEnum.NOMAL.getValue())
					.query();
			
			// A charge-rent request counts only when it is unread and has a rent record, which
			// matches the list skipping orders without one.
			if(orderRecordList.size() > 0)
			{
				for (OrderRecord item : orderRecordList) {
					if (!item.getIsReaded() && getRentRecordByOrderId(db, item.getOrderId()) != null) {
						auditingCount += 1;
					}
				}
			}
			
			// Any failure returns 0, the same value as no notices.
			return auditingCount;
		} catch (Exception e) {
			Log.w(TAG,
					String.format("getToDoCountByUserId failed: %s",
							e.getMessage()));
		}
		return 0;
	}
	
	



	/**
	 * 获取用户的待办提醒列表（含已读状态）
	 * 包括：实名认证、账号所有人认证、上传租房资料、修改收款账号、收租金提醒
	 */

	public static List<NoticeObject> getToDoListFromDbByUserId(DBHelper db, long userId) {
		// Builds the notices in a fixed order: real name, account owner, per-order uploads, payee
		// fixes, then charge-rent requests. Each carries its read flag plus the state or order id
		// that setNoticeReaded needs. Returns null on failure.
		try {
			List<NoticeObject> toDoList = new ArrayList<NoticeObject>();
			Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
			QueryBuilder<OrderRecord, Integer> orderRecordQb = orderRecordDao.queryBuilder();
			
			int auditingCount = orderRecordQb.where()
					.eq("ownerId", userId)
					.and()
					.eq("orderState",
							OrderStateEnum.AUDITING.getValue())
					.query().size();
			
			if(auditingCount > 0)
			{
				User user = UserService.getUserFromDbByUserId(db, userId);
				if ((user != null)
						&& ((user.getRealNameState() == RealNameStateEnum.NoAudit.getCode())
								|| (user.getRealNameState() == RealNameStateEnum.NoPass.getCode()))) {
					String desc;
					boolean isReaded = false;
					// NoAudit and NoPass get different texts. The state goes into the notice so
					// that marking it read records exactly this state.
					if (user.getRealNameState() == RealNameStateEnum.NoAudit.getCode()) {
						desc = "您提交的订单需实名认证才能通过审核";
					} else {
						desc = "实名认证未通过审核，请重新提交";
					}
					if(user.getLastReadRealNameState() == user.getRealNameState())
					{
						isReaded = true;
					}
					toDoList.add(new NoticeObject(ToDoTypeRealName, desc,
							isReaded, user.getRealNameState()));
				}
				if ((user != null)
						&& ((user.getAccountState() == RealNameStateEnum.Nothing.getCode()) 
								|| (user.getAccountState() == RealNameStateEnum.NoPass.getCode()))) {
					String desc;
					boolean isReaded = false;
					if (user.getAccountState() == RealNameStateEnum.Nothing.getCode()) {
						desc = "您的订单需提交账号所有人认证";
					} else {
						desc = "所有人认证未通过审核，请重新提交";
					}
					if (user.getLastReadAccountState() == user.getAccountState()) {
						isReaded = true;
					}
					toDoList.add(new NoticeObject(TodoTypeAccountState, desc, isReaded,user.getAccountState()));
				}
			}
			
			// 添加提醒上传租房相关资料
			Dao<RentRecord, Integer> rentRecordDao = db.getRentRecordDao();
			QueryBuilder<RentRecord, Integer> rentRecordQb = rentRecordDao.queryBuilder();
			List<RentRecord> needUploadRentRecordList = rentRecordQb.where()
					.eq("ownerId", userId)
					.or()
					.eq("creatorId", userId)
					.and()
					.eq("orderState",
							OrderStateEnum.AUDITING.getValue())
					.and()
					.eq("isNeedRentImg", 1)
					.query();
			if (needUploadRentRecordList.size() > 0) {
				for (RentRecord item : needUploadRentRecordList) {
					String desc = String.format("订单%s,需要提交租房合同等资料", item.getOrderId());
					boolean isReaded = item.isReaded();
					// The state slot is 1 here. setNoticeReaded does not use it for this type and
					// flags the rent record by order id instead.
					toDoList.add(new NoticeObject(TodoTypeOrderNeedUpload, desc ,isReaded ,1, item.getOrderId()));
				}
			}
			
			
			// 添加提醒修改收款账号
			Dao<OrderFinancialMark, Integer> orderFinancialMarkDao = db.getOrderFinancialMarkDao();
			QueryBuilder<OrderFinancialMark, Integer> orderFinancialMarkQb = orderFinancialMarkDao.queryBuilder();
			List<OrderFinancialMark> needModifyList = orderFinancialMarkQb.where()
					.eq("modifyPayeeState",ModifyPayeeStateEnum.NEED_USER_MODIFY.getValue())
					.query();
			String desc;
			boolean isReaded;
			for(OrderFinancialMark item : needModifyList)
			{
				// Payee fixes are listed only after the tenant has paid and the audit has passed.
				// The text differs for PAYRENT and other order types and includes the comment
				// stored on the mark.
				OrderRecord orderRecord = orderRecordDao.queryForEq("orderId", item.getOrderId()).get(0);
				if(orderRecord.getCapitalState() != OrderCapitalStateEnum.USER_PAYED.getValue()
						||
						orderRecord.getOrderState() != OrderStateEnum.AUDITED_PASS.getValue())
				{
					continue;
				}
				if(orderRecord.getOrderType() == OrderTypeEnum.PAYRENT.getValue())
				{
					desc = String.format("订单%s付房租失败，原因是%s，请修改",orderRecord.getOrderNo(),item.getModifyPayeeComment());
				}
				else
				{
					desc = String.format("订单%s收房租失败，原因是%s，请修改",orderRecord.getOrderNo(),item.getModifyPayeeComment());
				}
				
				isReaded = false;
				if(item.getLastReadModifyPayeeState() == item.getModifyPayeeState())
				{
					isReaded = true;
				}
				toDoList.add(new NoticeObject(TodoTypeOrderModifyPayee,desc,isReaded,item.getModifyPayeeState(), item.getOrderId()));
			}
			
			// 添加 业务员收租金提醒
			List<OrderRecord> orderRecordList = orderRecordQb.where()
					.eq("ownerId", userId)
					.and()
					.eq("orderType", OrderTypeEnum.CHARGERENT.getValue())
					.and()
					.eq("orderState", OrderStateEnum.NOMAL.getValue())
					.and()
					.eq("capitalState", OrderCapitalStateEnum.NOMAL.getValue())
					.query();
			
			if(orderRecordList.size() > 0)
			{
				for (OrderRecord item : orderRecordList) {
					// Orders without a rent record are skipped, as they are in the count.
					RentRecord calcRentRecord = getRentRecordByOrderId(db, item.getOrderId());
					if(calcRentRecord == null)
					{
						continue;
					}
					String creatorType;
					
					// The creator's role picks the label: personal merchant, company, or landlord
					// for any other role.
					if(item.getCreatorUserRole() == UserRoleEnum.MerchantPersonal.getValue())
					{
						creatorType = "二房东";
					}
					else if (item.getCreatorUserRole() == UserRoleEnum.MerchantCompany.getValue())
					{
						creatorType = "公司";
					}
					else
					{
						creatorType = "房东";
					}
					
					desc = String.format("%s%s向您收取%s元房租",creatorType,item.getCreatorName(),item.getAmountMoney());
					isReaded = item.getIsReaded();
					// The state slot is 0; setNoticeReaded does not read it for this type and sets
					// the order's read flag by order id.
					toDoList.add(new NoticeObject(TodoTypeOrderChargeRent,desc,isReaded, 0 ,item.getOrderId()));
				}
			}

			return toDoList;
		} catch (Exception e) {
			Log.w(TAG, String.format("getToDoCountByUserId failed: %s", e.getMessage()));
		}
		return null;
	}

	
	public static void setNoticeReaded(DBHelper db, NoticeObject item,long userId) 
	{
		// Marks one notice read according to its type. Real-name and account notices store the
		// notice's state on the user row. Upload notices set the rent record's read flag. Payee
		// notices store the state on the financial mark. Any other type sets the order's read
		// flag. A missing row makes get(0) throw, and the failure is only logged.
		try {
			int type = item.getType();
			if (type == ToDoTypeRealName) 
			{
				Dao<User, Integer> userDao = db.getUserDao();
				User user = userDao.queryForEq("userId", userId).get(0);
				user.setLastReadRealNameState(item.getState());
				userDao.update(user);

			} else if (type == TodoTypeAccountState) {
				Dao<User, Integer> userDao = db.getUserDao();
				User user = userDao.queryForEq("userId", userId).get(0);
				user.setLastReadAccountState(item.getState());
				userDao.update(user);
			} else if (type == TodoTypeOrderNeedUpload) {
				Dao<RentRecord, Integer> rentRecordDao = db.getRentRecordDao();
				RentRecord rentRecord = rentRecordDao
						.queryForEq("orderId", item.getOrderId()).get(0);
				rentRecord.setReaded(true);
				rentRecordDao.update(rentRecord);
			} else if (type == TodoTypeOrderModifyPayee) {
				Dao<OrderFinancialMark, Integer> orderFinancialMarkDao = db
						.getOrderFinancialMarkDao();
				OrderFinancialMark orderFinancialMark = orderFinancialMarkDao
						.queryForEq("orderId", item.getOrderId()).get(0);
				orderFinancialMark.setLastReadModifyPayeeState(item.getState());
				orderFinancialMarkDao.update(orderFinancialMark);
			}
			else
			{
				Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
				OrderRecord orderRecord = orderRecordDao
						.queryForEq("orderId", item.getOrderId()).get(0);
				orderRecord.setIsReaded(true);
				orderRecordDao.update(orderRecord);
			}
		} catch (Exception e) {
			Log.w(TAG,String.format("setNoticeReaded failed: %s",e.getMessage()));
		}
	}

	/**
	 * Fills the house's province, city and area names from the codes it stores. The city lookup
	 * takes the province and city codes, and the area lookup takes the city and area codes. The
	 * house upsert clears the province and area names, so this is needed after each sync.
	 */
	public static void setProvinceCityAreaNameToRentHouseByHouseId(DBHelper db,long houseId, GeoData geoData) {
		try {
			

			Dao<RentHouse, Integer> rentHouseDao = db.getRentHouseDao();
			RentHouse rentHouse = rentHouseDao.queryForEq("houseId", houseId).get(0);
			String provinceName = geoData.getProvinceNameByCode(rentHouse.getProvinceCode());
			String cityName = geoData.getCityNameByCode(rentHouse.getProvinceCode(),rentHouse.getCityCode());
			String areaName = geoData.getAreaNameByCode(rentHouse.getCityCode(),	rentHouse.getAreaCode());
			rentHouse.setProvinceName(provinceName);
			rentHouse.setCityName(cityName);
			rentHouse.setAreaName(areaName);
			rentHouseDao.update(rentHouse);
		} catch (Exception e) {
			Log.w(TAG, String.format("setProvinceCityAreaNameToRentHouseByHouseId failed:%s",e.getMessage()));
		}
	}
	
	

	/**
	 * Same update, with the names supplied by the caller. A missing house is only logged.
	 */
	public static void setProvinceCityAreaNameToRentHouseByHouseId(DBHelper db,long houseId, String provinceName, String cityName,
			String areaName) {
		try {
			Dao<RentHouse, Integer> rentHouseDao = db.getRentHouseDao();
			RentHouse rentHouse = rentHouseDao.queryForEq("houseId", houseId).get(0);
			rentHouse.setProvinceName(provinceName);
			rentHouse.setCityName(cityName);
			rentHouse.setAreaName(areaName);
			rentHouseDao.update(rentHouse);
		} catch (Exception e) {
			Log.w(TAG, String.format("setProvinceCityAreaNameToRentHouseByHouseId failed:%s", e.getMessage()));
		}
	}


	/**
	 * Fills the payee bank province and city names from the codes stored on the order.
	 * parseOrderRecord2Db empties both names, so this is needed after each sync of the order.
	 */
	public static void setProvinceCityNameToPayeeBankByOrderId(DBHelper db, long orderId, GeoData geoData) {
		try {
			Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
			OrderRecord orderRecord = orderRecordDao.queryForEq("orderId", orderId).get(0);
			String provinceName = geoData.getProvinceNameByCode(orderRecord
					.getPayeeBankProvinceCode());
			String cityName = geoData.getCityNameByCode(
					orderRecord.getPayeeBankProvinceCode(),
					orderRecord.getPayeeBankCityCode());
			orderRecord.setPayeeBankCityName(cityName);
			orderRecord.setPayeeBankProvinceName(provinceName);
			orderRecordDao.update(orderRecord);

		} catch (Exception e) {
			Log.w(TAG, String.format("setProvinceCityNameToPayeeBankByOrderId failed:%s", e.getMessage()));
		}
	}

	/**
	 * Same update, with the names supplied by the caller. A missing order is only logged.
	 */
	public static void setProvinceCityNameToPayeeBankByOrderId(DBHelper db,long orderId, String provinceName, String cityName) {
		try {
			Dao<OrderRecord, Integer> orderRecordDao = db.getOrderRecordDao();
			OrderRecord orderRecord = orderRecordDao.queryForEq("orderId", orderId).get(0);
			orderRecord.setPayeeBankCityName(cityName);
			orderRecord.setPayeeBankProvinceName(provinceName);
			orderRecordDao.update(orderRecord);
		} catch (Exception e) {
			Log.w(TAG,String.format("setProvinceCityNameToPayeeBankByOrderId failed:%s",
							e.getMessage()));
		}
	}


	/**
	 * Matches the orderId column. House images store their house id there, so the argument is
	 * compared with house ids. Returns null on failure and an empty list when there is no match.
	 */
	public static List<RentHouseImg> getHouseImgListFromDbByOrderId(DBHelper db,
			long orderId) {
		List<RentHouseImg> list = null;
		try {
			Dao<RentHouseImg, Integer> dao = db.getRentHouseImageDao();
			list = dao.queryForEq("orderId", orderId);
		} catch (Exception e) {
			Log.w(TAG,
					String.format("getHouseImgListFromDbByHouseId failed:%s", e.getMessage()));
		}
		return list;
	}

	/**
	 * Records an uploaded image before it belongs to an order: orderId 0, the current time, imgId
	 * taken from fileId and path from filePath. It always creates a row, without the imgId lookup
	 * that parseOrderImg2Db does.
	 */
	public static void saveOrderImgToDb(DBHelper db, JSONObject data) {
		try {
			Dao<OrderImg, Integer> dao = db.getOrderImageDao();
			OrderImg orderImg = new OrderImg();
			orderImg.setCreateTime(DateUtil.getNow());
			orderImg.setFileName(data.getString("fileName"));
			orderImg.setImgId(data.getLong("fileId"));
			orderImg.setIsDeleted(0);
			orderImg.setOrderId(0);
			orderImg.setPath(data.getString("filePath"));
			dao.create(orderImg);
		} catch (Exception e) {
			Log.w(TAG, String.format("saveOrderImgToDb failed:%s", e.getMessage()));
		}
	
	}

	/**
	 * Builds the image URL as a fixed host, then the stored path, then n_ and the file name. For
	 * example, path /a/b/ with name x.jpg ends in /a/b/n_x.jpg. Returns null if no image has that
	 * imgId.
	 */
	public static String getOrderImgFilePathFromDb(DBHelper db,int imgId) {
		String filePath;
		try {
			Dao<OrderImg, Integer> dao = db.getOrderImageDao();
			OrderImg orderImg = dao.queryForEq("imgId", imgId).get(0);
			filePath = "http://static.rental-files.example" + orderImg.getPath()+ "n_" + orderImg.getFileName();
		} catch (Exception e) {
			Log.w(TAG, String.format("getOrderImgFilePathFromDb failed:%s",e.getMessage()));
			filePath = null;
		}
		return filePath;
	}

	/**
	 * Returns the images stored for an order, an empty list when there are none, or null on
	 * failure.
	 */
	public static List<OrderImg> getOrderImgListFromDb(DBHelper db,long orderId) {
		List<OrderImg> list = null;
		try {
			Dao<OrderImg, Integer> dao = db.getOrderImageDao();
			list = dao.queryForEq("orderId", orderId);
		} catch (Exception e) {
			Log.w(TAG,String.format("getOrderImgListFromDb failed:%s", e.getMessage()));
		}
		return list;
	}

	/**
	 * A null state returns an empty list. Otherwise it takes the rents the user owns in that
	 * earnest state with earnestMoney above 0, newest rentId first, and pairs each with its order.
	 * Rents whose order is missing are dropped. Returns null on failure.
	 */
	public static List<HashMap<String, Object>> getEarnestDataListFromDb(DBHelper db, long userId, EarnestStateEnum earnestState) {
		try{
			List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
			Dao<RentRecord, Integer> dao = db.getRentRecordDao();
			QueryBuilder<RentRecord, Integer> qb = dao.queryBuilder();
			List<RentRecord> queryList = null;
			if(earnestState != null)
			{
				queryList = qb.orderBy("rentId", false).where().eq("ownerId", userId)
						.and().eq("earnestState", earnestState.getValue()).and().gt("earnestMoney", 0).query();
			}
			else
			{
				queryList = new ArrayList<RentRecord>();
			}
			
			for (RentRecord item : queryList) 
			{
				OrderRecord orderRecord = RentService.getOrderRecordByOrderId(db, item.getOrderId());
				if (orderRecord != null) 
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("orderRecord", orderRecord);
					map.put("rentRecord", item);
					list.add(map);
				}
			}
			return list;
		}
		catch(Exception e)
		{
			Log.w(TAG,String.format("getEarnestDataListFromDb failed:%s",e.getMessage()));
		}
		return null;
	}
	
	
	/**
	 * Same pairing as getEarnestDataListFromDb, for every earnest state except NOT_PAY. Rents
	 * whose order is missing are dropped.
	 */
	public static List<HashMap<String, Object>> getEarnestDataListFromDbExcludeNotPaied(DBHelper db, long userId) {
		try{
			List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
			Dao<RentRecord, Integer> dao = db.getRentRecordDao();
			
			List<RentRecord> queryList = dao.queryBuilder().orderBy("rentId", false).where().eq("ownerId", userId)
			.and().ne("earnestState", EarnestStateEnum.NOT_PAY.getValue()).and().gt("earnestMoney", 0).query();
			
			for (RentRecord item : queryList) {
				OrderRecord orderRecord = RentService.getOrderRecordByOrderId(
						db, item.getOrderId());

				if (orderRecord != null) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("orderRecord", orderRecord);
					map.put("rentRecord", item);
					list.add(map);
				}
			}
			return list;
		}catch(Exception e){
			Log.w(TAG,	String.format("getEarnestDataListFromDb failed:%s", e.getMessage()));
		}
		return null;
	}


	
	/**
	 * Clearing isNeedRentImg removes the rent from the upload notice queries, which match
	 * isNeedRentImg equal to 1. Only the first rent row with that orderId is changed.
	 */
	public static void updateRentRecordIsNeedOrderImg(DBHelper db, long orderId) {
		try {
			Dao<RentRecord, Integer> rentRecordDao = db.getRentRecordDao();
			RentRecord rentRecord = rentRecordDao.queryForEq("orderId", orderId).get(0);
			rentRecord.setNeedRentImg(0);
			rentRecordDao.update(rentRecord);
		} catch (Exception e) {
			Log.w(TAG,String.format("updateRentRecord failed:%s",e.getMessage()));
		}

	}

	/**
	 * Setting USER_MODIFIED moves the mark out of the NEED_USER_MODIFY notice queries. Only the
	 * first mark for the order is changed, and a missing mark is only logged.
	 */
	public static void updateOrderFinancialMarkModifyPayeeState(DBHelper db, long orderId) {
	
		try {
			Dao<OrderFinancialMark, Integer> orderFinancialMarkDao = db.getOrderFinancialMarkDao();
			OrderFinancialMark mark = orderFinancialMarkDao.queryForEq("orderId", orderId).get(0);
			mark.setModifyPayeeState(ModifyPayeeStateEnum.USER_MODIFIED.getValue());
			orderFinancialMarkDao.update(mark);
		} catch (Exception e) {
			Log.w(TAG,String.format("updateOrderFinancialMarkModifyPayeeState failed:%s",e.getMessage()));
		}
	
	}
	

	
}
