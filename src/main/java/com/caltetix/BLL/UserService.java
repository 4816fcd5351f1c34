/*
 * Keeps a local ORMLite database of users, score-balance records and payee accounts in step with
 * JSON from elsewhere, and serves read and write helpers over those tables. Every method is static
 * and takes the DBHelper that supplies each DAO, so the class holds no state of its own besides
 * the log tag. The parse methods turn JSON into entities, then insert them or update rows that
 * already exist. The query methods mostly narrow payees to the ChargeRent account type and to rows
 * not marked deleted. Failures are logged as warnings and turned into a null, zero or empty result
 * instead of being thrown, with a few exceptions noted below.
 */
package com.caltetix.BLL;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.caltetix.core.enums.PayeeAccountTypeEnum;
import com.caltetix.core.enums.UserScoreValueTypeEnum;
import com.caltetix.core.util.DateUtil;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.dbmodels.Bank;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.dbmodels.user.UserPayee;
import com.caltetix.dbmodels.user.UserScoreBalance;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 用户接口定义
 */
public class UserService {

    /**
     * Tag that every warning in this class is logged under.
     */
    private final static String TAG = "UserService";

    /**
     * Upserts one user keyed on the JSON "userId" and returns the stored entity, or null if
     * anything fails. Each listed key is read with a strict getter, so a single missing or wrongly
     * typed key throws JSONException and the whole call yields null. The login code comes from
     * loginAccount, not from the JSON.
     */
    public static User parseUserData2Db(DBHelper dbHelper, JSONObject json, String loginAccount)
    {
        User user = null;

        try {

            Dao<User, Integer> userDao = dbHelper.getUserDao();

            long userId = json.getLong("userId");

            boolean isUpdate = false;

            // Looks up an existing row by the business userId, not by the DAO's Integer id, so the
            // same user maps to one row across calls.
            List<User> userList = userDao.queryForEq("userId", userId);

            if(userList.size() > 0) {
                user = userList.get(0);
                isUpdate = true;
            } else {
                user = new User();
            }

            // Fields are set on the found entity in place, so on update every column listed below
            // is overwritten with the JSON value.
            user.setUserId(userId);
            user.setAccountState(json.getInt("accountState"));
            user.setAccountStateImg1(json.getString("accountStateImg1"));
            user.setAccountStateImg2(json.getString("accountStateImg2"));
            user.setCreateTime(DateUtil.fromString(json.getString("createTime")));
            user.setCredentialNo(json.getString("credentialNo"));
            user.setCredentialType(json.getInt("credentialType"));
            user.setDisplayName(json.getString("displayName"));
            user.setEmail(json.getString("email"));
            user.setHasUserAccount(json.getBoolean("hasUserAccount"));
            user.setRealEmail(json.getInt("isRealEmail"));
            user.setRealMobile(json.getInt("isRealMobile"));
            user.setVip(json.getInt("isVip"));
            user.setLoginCode(loginAccount);
            user.setMobile(json.getString("mobile"));
            user.setPhoto(json.getString("photo"));
            user.setRealNameImg1(json.getString("realNameImg1"));
            user.setRealNameImg2(json.getString("realNameImg2"));
            user.setRealNamePassSourceType(json.getInt("realNamePassSourceType"));
            user.setRealNameState(json.getInt("realNameState"));
            user.setUserName(json.getString("name"));
            user.setUserType(json.getInt("userType"));
            user.setUserLevelName(json.getString("userLevelName"));
            user.setUserLevelId(json.getLong("userLevelId"));

            user.setGrowupScore(json.getInt("growupScore"));
            user.setAvailableScore(json.getInt("availableScore"));
            user.setOrderPassRate(json.getDouble("orderPassRate"));
            user.setExpiredScore(json.getInt("expiredScore"));
            // DateUtil.fromString is used for both createTime and scoreConvertDate, so both
            // strings must be in the format it accepts.
            user.setScoreConvertDate(DateUtil.fromString(json.getString("scoreConvertDate")));

            // The update-or-create choice was made by the lookup above; calling create for a
            // userId already present would add a second row for that user.
            if(isUpdate) {
                userDao.update(user);
            } else {
                userDao.create(user);
            }

        } catch (Exception e) {
            Log.w(TAG, String.format("parseUserData2Db failed:%s", e.getMessage()));
            // Resets the result so callers see null on failure even when the entity was already
            // found or filled in.
            user = null;
        }

        return user;
    }

    /**
     * Returns the first stored user whose userId matches, or null when there is none or the query
     * fails.
     */
    public static User getUserFromDbByUserId(DBHelper dbHelper, long userId)
    {
        try
        {
            Dao<User, Integer> userDao = dbHelper.getUserDao();

            List<User> userList = userDao.queryForEq("userId", userId);

            if(userList.size() > 0) {
                return userList.get(0);
            }

        }
        catch (SQLException e)
        {
            Log.w(TAG, String.format("loadUserDataFromDbByUserId failed:%s", e.getMessage()));
        }

        return null;
    }

    /**
     * Inserts each element of the array as a new score-balance row and returns them in array
     * order. Rows are not looked up by balanceId first, so passing the same array twice stores
     * every record twice. If an element fails midway, the rows already created stay in the table,
     * yet null is returned.
     */
    public static List<UserScoreBalance> parseUserBalanceList2Db(DBHelper dbHelper, JSONArray json)
    {
        List<UserScoreBalance> userScoreBalanceList = new ArrayList<UserScoreBalance>();

        try {

            Dao<UserScoreBalance, Integer> userScoreBalanceDao = dbHelper.getUserScoreBalanceDao();

            for(int i=0; i<json.length(); i++) {

                JSONObject item = json.getJSONObject(i);

                UserScoreBalance userScoreBalance = new UserScoreBalance();

                userScoreBalance.setAmountScore(item.getInt("amountScore"));
                userScoreBalance.setAvailableScore(item.getInt("availableScore"));
                userScoreBalance.setBalanceId(item.getLong("balanceId"));
                userScoreBalance.setComment(item.getString("comment"));
                userScoreBalance.setCreateTime(DateUtil.fromString(item.getString("createTime")));
                userScoreBalance.setGrowingScore(item.getInt("growingScore"));
                userScoreBalance.setOperateType(item.getInt("operateType"));
                userScoreBalance.setScoreValueType(item.getInt("scoreValueType"));
                userScoreBalance.setTotalScore(item.getInt("totalScore"));
                userScoreBalance.setUserId(item.getLong("userId"));

                // create runs before the item is added to the list, so the returned list holds
                // only rows that were written.
                userScoreBalanceDao.create(userScoreBalance);

                userScoreBalanceList.add(userScoreBalance);
            }

            return userScoreBalanceList;

        } catch (Exception e) {
            Log.w(TAG, String.format("parseUserData2Db failed:%s", e.getMessage()));
        }

        return null;
    }

    /**
     * Returns the balanceId of the user's newest record by balanceId, or 0 when there is none or
     * the query fails.
     */
    public static long getLastestBalanceId(DBHelper dbHelper, long userId)
    {
        try
        {
            long result = 0;

            Dao<UserScoreBalance, Integer> userScoreBalanceDao = dbHelper.getUserScoreBalanceDao();

            // orderBy with false sorts descending, so queryForFirst yields the single row with the
            // largest balanceId for this user.
            UserScoreBalance userScoreBalance = userScoreBalanceDao.queryBuilder()
                    .orderBy("balanceId", false)
                    .where()
                    .eq("userId", userId)
                    .queryForFirst();

            if(userScoreBalance != null)
            {
                result = userScoreBalance.getBalanceId();
            }

            return result;
        }
        catch (SQLException e)
        {
            Log.w(TAG, String.format("getLastestBalanceId failed:%s", e.getMessage()));
        }

        return 0;
    }

    /**
     * Returns the user's balance rows whose scoreValueType is either AvailableAndGrowing or the
     * type passed in, newest createTime first; null on failure.
     */
    public static List<UserScoreBalance> getUserScoreBalanceList(DBHelper dbHelper, long userId, int userScoreValueType)
    {
        try
        {
            Dao<UserScoreBalance, Integer> userScoreBalanceDao = dbHelper.getUserScoreBalanceDao();

            // AvailableAndGrowing rows count toward every requested type, which is why that value
            // is always in the IN list. If the caller passes AvailableAndGrowing itself, the list
            // holds the value twice and the result is the same.
            List<Integer> listScoreValueTypes = new ArrayList<Integer>();

            listScoreValueTypes.add(UserScoreValueTypeEnum.AvailableAndGrowing.getValue());
            listScoreValueTypes.add(userScoreValueType);

            List<UserScoreBalance> queryResult = userScoreBalanceDao.queryBuilder()
                    .orderBy("createTime", false)
                    .where()
                    .eq("userId", userId)
                    .and()
                    .in("scoreValueType", listScoreValueTypes)
                    .query();

            return queryResult;
        }
        catch (SQLException e)
        {
            Log.w(TAG, String.format("getUserScoreBalanceList failed:%s", e.getMessage()));
        }

        return null;
    }

    /**
     * Builds a JSON array with autoId and modifyTime for each live ChargeRent payee of the user. A
     * userId of zero or below skips the query and returns an empty array, while a query or JSON
     * failure returns null, so callers can tell "nothing stored" from "failed".
     */
    public static JSONArray getExcludeUserPayeeData(DBHelper dbHelper, long userId)
    {
        JSONArray jsonResultArray = new JSONArray();

        if(userId > 0){

            // queryForFieldValues joins these entries with AND, giving the same filter as
            // getUserPayeeListFromDb.
            Map<String, Object> mapQuery = new HashMap<String, Object>();
            mapQuery.put("userId", userId);
            mapQuery.put("isDeleted", false);
            mapQuery.put("payeeAccountType", PayeeAccountTypeEnum.ChargeRent.getValue());

            try
            {
                Dao<UserPayee, Integer> userPayeeDao = dbHelper.getUserPayeeDAO();

                List<UserPayee> userPayeeList = userPayeeDao.queryForFieldValues(mapQuery);

                if(userPayeeList != null && userPayeeList.size() > 0) {

                    for (UserPayee item : userPayeeList ) {

                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("autoId", item.getAutoId());
                        jsonItem.put("modifyTime", item.getModifyTime());
                        jsonResultArray.put(jsonItem);
                    }
                }
            }
            catch (Exception e)
            {
                Log.w(TAG, String.format("getExcludeUserPayeeData failed, userId:%s, %s", userId, e.getMessage()));
                jsonResultArray = null;
            }
        }

        return jsonResultArray;
    }

    /**
     * Upserts the payee objects in the array that belong to userId and returns those written, or
     * null on any failure. Elements whose "userId" differs are skipped without error. A payee
     * whose bank id is not found by SystemService.getBankById is also skipped, neither stored nor
     * returned. Rows written before a failure remain stored.
     */
    public static List<UserPayee> parseUserPayeeList2Db(DBHelper dbHelper, JSONArray json, long userId, GeoData geoData)
    {
        List<UserPayee> resultList = new ArrayList<UserPayee>();

        try {

            Dao<UserPayee, Integer> userPayeeDao = dbHelper.getUserPayeeDAO();

            // Row count of the whole payee table, taken once before the loop and used only to
            // decide whether the autoId lookup below is worth running.
            long count = userPayeeDao.countOf();

            for(int i=0; i<json.length(); i++) {

                JSONObject item = json.getJSONObject(i);

                if(item.getLong("userId") == userId){

                    UserPayee userPayee = new UserPayee();

                    boolean isUpdate = false;

                    // getLong returns a primitive, so the boxed value here is never null and the
                    // null check below always passes.
                    Long lAutoId = item.getLong("autoId");

                    // The existing row is looked up when the table has any rows or the incoming
                    // autoId is positive. With count 0 and autoId 15, id 15 is looked up; with
                    // count 0 and autoId 0, the lookup is skipped and the payee is created.
                    if(count > 0 || (lAutoId != null && lAutoId > 0)){

                        // The DAO id type is Integer, so the long autoId is narrowed with intValue
                        // for the lookup.
                        UserPayee dbUserPayee = userPayeeDao.queryForId(lAutoId.intValue());

                        if(dbUserPayee != null){
                            isUpdate = true;
                        }
                    }

                    // The incoming autoId is kept as the entity's id in both cases, so an update
                    // rewrites the row with that id and a create inserts with the same id.
                    userPayee.setAutoId(lAutoId);
                    userPayee.setUserId(userId);
                    userPayee.setPayeeAccountType(item.getInt("payeeAccountType"));
                    userPayee.setPayeeName(item.getString("payeeName"));
                    userPayee.setPayeeType(item.getInt("payeeType"));
                    userPayee.setPayeePhone(item.getString("payeePhone"));
                    userPayee.setPayeeCardNo(item.getString("payeeCardNo"));
                    userPayee.setPayeeBankId(item.getInt("payeeBank"));

                    // Bank code and name are copied from the local bank table rather than taken
                    // from the JSON, so the bank table must be filled before payees are parsed.
                    Bank bank = SystemService.getBankById(dbHelper, userPayee.getPayeeBankId());

                    if(bank != null){

                        userPayee.setPayeeBankCode(bank.getBankCode());
                        userPayee.setPayeeBankName(bank.getBankName());

                        String strPayeeBankProvinceCode = item.getString("payeeBankProvince");

                        // Integer.valueOf throws NumberFormatException for a non-numeric code,
                        // which lands in the outer catch and makes the whole call return null.
                        userPayee.setPayeeBankProvinceCode(Integer.valueOf(strPayeeBankProvinceCode));
                        String strPrivinceName = geoData.getProvinceNameByCode(strPayeeBankProvinceCode);
                        userPayee.setPayeeBankProvinceName(strPrivinceName);

                        String strPayeeBankCityCode = item.getString("payeeBankCity");

                        userPayee.setPayeeBankCityCode(Integer.valueOf(strPayeeBankCityCode));
                        // The city name is resolved with the province code as well, so a city code
                        // is only looked up within its province.
                        String strCityName = geoData.getCityNameByCode(strPayeeBankProvinceCode, strPayeeBankCityCode);
                        userPayee.setPayeeBankCityName(strCityName);

                        userPayee.setPayeeBankBranch(item.getString("payeeSubBankName"));
                        // The server sends isDeleted as an int; only the value 1 is stored as
                        // deleted, and any other value counts as live.
                        userPayee.setIsDeleted(item.getInt("isDeleted") == 1);
                        userPayee.setModifyTime(DateUtil.fromString(item.getString("modifyTime")));

                        if(isUpdate){
                            userPayeeDao.update(userPayee);
                        } else {
                            userPayeeDao.create(userPayee);
                        }

                        resultList.add(userPayee);
                    }
                }
            }

            return resultList;

        } catch (Exception e) {
            Log.w(TAG, String.format("parseUserPayeeList2Db failed, userId:%s, %s", userId, e.getMessage()));
        }

        return null;
    }

    /**
     * Returns the user's live ChargeRent payees straight from the query; the empty list created
     * first is replaced by the query result, and null is returned on failure.
     */
    public static List<UserPayee> getUserPayeeListFromDb(DBHelper dbHelper, long userId)
    {
        try
        {
            List<UserPayee> result = new ArrayList<UserPayee>();

            Dao<UserPayee, Integer> dao = dbHelper.getUserPayeeDAO();

            QueryBuilder<UserPayee, Integer> qb = dao.queryBuilder();

            result = qb.where()
                    .eq("userId", userId)
                    .and()
                    .eq("payeeAccountType", PayeeAccountTypeEnum.ChargeRent.getValue())
                    .and()
                    .eq("isDeleted", false)
                    .query();

            return result;
        } catch (Exception e) {
            Log.w(TAG, String.format("getUserPayeeListFromDb failed, userId:%s, %s", userId, e.getMessage()));
        }

        return null;
    }

    /**
     * Finds the user's live ChargeRent payee holding the given card number, returning the first
     * match or null when none matches or the query fails.
     */
    public static UserPayee getUserPayeeFromDb(DBHelper dbHelper, long userId, String bankCardNo)
    {
        Map<String, Object> mapQuery = new HashMap<String, Object>();
        mapQuery.put("userId", userId);
        mapQuery.put("isDeleted", false);
        mapQuery.put("payeeAccountType", PayeeAccountTypeEnum.ChargeRent.getValue());
        mapQuery.put("payeeCardNo", bankCardNo);

        try
        {
            Dao<UserPayee, Integer> userPayeeDao = dbHelper.getUserPayeeDAO();

            List<UserPayee> userPayeeList = userPayeeDao.queryForFieldValues(mapQuery);

            if(userPayeeList != null && userPayeeList.size() > 0)
            {
                return userPayeeList.get(0);
            } else {
                return null;
            }

        } catch (Exception e) {
            Log.w(TAG, String.format("getUserPayeeFromDb failed, bankCardNo:%s, %s", bankCardNo, e.getMessage()));
        }

        return null;
    }

    /**
     * Finds a live ChargeRent payee by its autoId alone, without checking the owning user. An id
     * of zero or below returns null without touching the database.
     */
    public static UserPayee getUserPayeeFromDb(DBHelper dbHelper, long id)
    {
        if(id > 0) {

            Map<String, Object> mapQuery = new HashMap<String, Object>();
            mapQuery.put("autoId", id);
            mapQuery.put("isDeleted", false);
            mapQuery.put("payeeAccountType", PayeeAccountTypeEnum.ChargeRent.getValue());

            try
            {
                Dao<UserPayee, Integer> userPayeeDao = dbHelper.getUserPayeeDAO();

                List<UserPayee> userPayeeList = userPayeeDao.queryForFieldValues(mapQuery);

                if(userPayeeList != null && userPayeeList.size() > 0)
                {
                    return userPayeeList.get(0);
                } else {
                    return null;
                }

            } catch (Exception e) {
                Log.w(TAG, String.format("getUserPayeeFromDb failed, id:%s, %s", id, e.getMessage()));
            }
        }

        return null;
    }

    /**
     * Sets the stored mobile and marks it as real by writing 1 to the real-mobile flag. Does
     * nothing if no user row matches; failures are only logged.
     */
    public static void updateUserMobile(DBHelper dbHelper, long userId, String mobile)
    {
        try
        {
            Dao<User, Integer> userDao = dbHelper.getUserDao();
            User user = null;
            List<User> usersList = userDao.queryForEq("userId", userId);

            if (usersList.size() > 0) {
                user = usersList.get(0);
            }

            if (user != null) {
                user.setRealMobile(1);
                user.setMobile(mobile);
                userDao.update(user);
            }

        } catch (Exception e) {
            Log.w(TAG, String.format("updateUserMobile failed:%s", e.getMessage()));
        }
    }

    /**
     * Replaces the stored mobile and, only when the login code equals oldMobile, replaces the
     * login code too, so an account that signs in with its phone number keeps working. Unlike the
     * three-argument overload, the real-mobile flag is left unchanged.
     */
    public static void updateUserMobile(DBHelper dbHelper, long userId, String mobile, String oldMobile)
    {
        try
        {
            Dao<User, Integer> userDao = dbHelper.getUserDao();
            User user = null;
            List<User> usersList = userDao.queryForEq("userId", userId);

            if(usersList.size() > 0) {
                user = usersList.get(0);
            }

            if (user != null) {

                user.setMobile(mobile);

                String loginCode = user.getLoginCode();

                // oldMobile is the receiver, so a null oldMobile throws here and the exception is
                // caught and logged below, leaving the row unchanged.
                if(oldMobile.equals(loginCode)){

                    user.setLoginCode(mobile);
                }


                userDao.update(user);
            }

        } catch (Exception e) {
            Log.w(TAG, String.format("getUserScoreBalanceList failed:%s", e.getMessage()));
        }
    }

    /**
     * Saves one edited payee by wrapping it in a one-element array and passing it to
     * parseUserPayeeList2Db. The returned list is discarded, so a skipped or failed save is
     * visible only in the log. The object's own "userId" must equal userId or nothing is written.
     */
    public static void saveEditChargeAccountToDb(DBHelper dbHelper, long userId, JSONObject data, GeoData geoData)
    {
        try
        {
            JSONArray userPayeeList = new JSONArray();

            userPayeeList.put(data);

            parseUserPayeeList2Db(dbHelper, userPayeeList, userId, geoData);

        } catch (Exception e) {
            Log.w(TAG, String.format("saveEditChargeAccountToDb failed:%s", e.getMessage()));
        }
    }

    /**
     * Removes the payee row with this autoId from the table itself, without checking account type
     * or owner, unlike the isDeleted flag used by the queries. A missing row is ignored.
     */
    public static void deleteChargeAccount(DBHelper dbHelper, long autoId)
    {
        try
        {
            Dao<UserPayee, Integer> userPayeeDao = dbHelper.getUserPayeeDAO();
            UserPayee userPayee = null;
            List<UserPayee> usersList = userPayeeDao.queryForEq("autoId", autoId);

            if(usersList.size() > 0)
            {
                userPayee = usersList.get(0);
                userPayeeDao.delete(userPayee);
            }

        } catch (Exception e) {
            Log.w(TAG, String.format("deleteChargeAccount failed:%s", e.getMessage()));
        }
    }

    /**
     * Counts the user's HistoryAccount payees by loading them all and taking the list size. Rows
     * marked deleted are counted too, since isDeleted is not filtered. Returns 0 when the query
     * fails.
     */
    public static int getHistoryUserPayeeCount(DBHelper dbHelper, long userId)
    {
        int count = 0;

        try
        {
            Dao<UserPayee, Integer> userPayeeDao = dbHelper.getUserPayeeDAO();
            QueryBuilder<UserPayee, Integer> qb = userPayeeDao.queryBuilder();

            List<UserPayee> result = qb.where()
                    .eq("userId", userId)
                    .and()
                    .eq("payeeAccountType", PayeeAccountTypeEnum.HistoryAccount.getValue())
                    .query();

            count = result.size();

        } catch (Exception e) {
            Log.w(TAG, String.format("getHistoryUserPayeeCount failed:%s", e.getMessage()));
        }

        return count;
    }

    /**
     * Loads the same rows that getHistoryUserPayeeCount counts, in no set order; the result stays
     * null if the query throws.
     */
    public static List<UserPayee> getHistoryUserPayeeList(DBHelper dbHelper, long userId)
    {
        List<UserPayee> result = null;

        try
        {
            Dao<UserPayee, Integer> userPayeeDao = dbHelper.getUserPayeeDAO();
            QueryBuilder<UserPayee, Integer> qb = userPayeeDao.queryBuilder();

            result = qb.where()
                    .eq("userId", userId)
                    .and()
                    .eq("payeeAccountType", PayeeAccountTypeEnum.HistoryAccount.getValue())
                    .query();

        } catch (Exception e) {
            Log.w(TAG, String.format("getHistoryUserPayeeCount failed:%s", e.getMessage()));
        }

        return result;
    }

    /**
     * Overwrites both real-name image paths on the user's row. Every setter from here down expects
     * a stored row for userId: with none, get(0) throws IndexOutOfBoundsException, which is not a
     * SQLException and so reaches the caller.
     */
    public static void updateUserImgPath(DBHelper dbHelper, long userId, String pathRealName1, String pathRealName2)
    {
        try
        {
            Dao<User, Integer> userDao = dbHelper.getUserDao();
            User user = userDao.queryForEq("userId", userId).get(0);

            user.setRealNameImg1(pathRealName1);
            user.setRealNameImg2(pathRealName2);

            userDao.update(user);
        }
        catch (SQLException e)
        {
            Log.w(TAG, String.format("updateUserImgPath failed:%s", e.getMessage()));
        }
    }

    /**
     * Overwrites both account-state image paths on the user's row; the same stored-row
     * precondition as above applies.
     */
    public static void updateAccountStateImgPath(DBHelper dbHelper, long userId, String pathAccountState1, String pathAccountState2)
    {
        try
        {
            Dao<User, Integer> userDao = dbHelper.getUserDao();
            User user = userDao.queryForEq("userId", userId).get(0);

            user.setAccountStateImg1(pathAccountState1);
            user.setAccountStateImg2(pathAccountState2);

            userDao.update(user);
        }
        catch (SQLException e)
        {
            Log.w(TAG, String.format("updateAccountStateImgPath failed:%s", e.getMessage()));
        }
    }

    /**
     * Sets only the account state, leaving the image paths as they are.
     */
    public static void setUserAccountState(DBHelper dbHelper, long userId, int state)
    {
        try
        {
            Dao<User, Integer> userDao = dbHelper.getUserDao();
            User user = userDao.queryForEq("userId", userId).get(0);

            user.setAccountState(state);

            userDao.update(user);
        }
        catch (SQLException e)
        {
            Log.w(TAG, String.format("updateAccountStateImgPath failed:%s", e.getMessage()));
        }
    }

    /**
     * Sets only the real-name state; the overload below also stores the name and credential number
     * in the same update.
     */
    public static void setUserRealNameState(DBHelper dbHelper, long userId, int state)
    {
        try
        {
            Dao<User, Integer> userDao = dbHelper.getUserDao();
            User user = userDao.queryForEq("userId", userId).get(0);

            user.setRealNameState(state);

            userDao.update(user);
        }
        catch (SQLException e)
        {
            Log.w(TAG, String.format("updateAccountStateImgPath failed:%s", e.getMessage()));
        }
    }

    /**
     * Writes the state, the user name and the credential number together, so all three change in
     * one update of the row.
     */
    public static void setUserRealNameState(DBHelper dbHelper, long userId, String name, String idCard, int state)
    {
        try
        {
            Dao<User, Integer> userDao = dbHelper.getUserDao();
            User user = userDao.queryForEq("userId", userId).get(0);

            user.setRealNameState(state);
            user.setUserName(name);
            user.setCredentialNo(idCard);

            userDao.update(user);
        }
        catch (SQLException e)
        {
            Log.w(TAG, String.format("updateAccountStateImgPath failed:%s", e.getMessage()));
        }
    }

    /**
     * Stores a new photo path on the user's row; like the setters above, it expects the row to
     * exist.
     */
    public static void setUserPhotoPath(DBHelper dbHelper, long userId, String path)
    {
        try
        {
            Dao<User, Integer> userDao = dbHelper.getUserDao();
            User user = userDao.queryForEq("userId", userId).get(0);

            user.setPhoto(path);

            userDao.update(user);
        }
        catch (SQLException e)
        {
            Log.w(TAG, String.format("setUserPhotoPath failed:%s", e.getMessage()));
        }
    }

}
