/*
 * Static wrapper over Android SharedPreferences that stores every value as a string and parses it
 * back on read. init must receive a Context before any other call, because every reader and writer
 * here except savePrefByJsonString uses that static context. The methods use two files:
 * "firstUseRecord" holds one-time guide flags, and "login_wap" holds the signed-in account (user
 * id, mobile, login type, real-name state, saved credentials). Typed getters turn a missing or
 * blank value into 0 or false. isLogin and getCurrentUserIdStr both derive from the stored userId.
 */
package com.caltetix.marsbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.caltetix.marsbase.entitys.ThirdPartyResult;
import com.caltetix.marsbase.enums.CertStatusEnum;

import java.util.Date;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;

public class SharedPreferencesUtil {
	private static Context context = null;

	/**
	 * Only assigns while context is still null, so the first non-null Context passed in is kept
	 * and later ones are ignored.
	 */
	public static void init(Context act) {
		if (context == null)
			context = act;

	}

	/**
	 * Flags are stored as the string "true" and read back through Boolean.valueOf, so an absent
	 * flag reads as false.
	 */
	public static void firstLoadingGuide() {
		saveDataToSharePreferences("firstUseRecord",
				"isFirstLoadingGuide", true);
	}

	public static boolean getIsFirstLoadingGuide() {
		return getBooleanDataFromSharePreferences("firstUseRecord",
				"isFirstLoadingGuide");
	}

	public static void firstEnterMainActivity() {
		saveDataToSharePreferences("firstUseRecord",
				"isFirstEnterMain", true);
	}

	public static void firstEnterCreateContract() {
		saveDataToSharePreferences("firstUseRecord",
				"isFirstEnterHouseContract", true);
	}

	public static boolean getIsFirstEnterMainActivity() {
		return getBooleanDataFromSharePreferences("firstUseRecord",
				"isFirstEnterMain");
	}

	public static boolean getIsFirstEnterCreateContract() {
		return getBooleanDataFromSharePreferences("firstUseRecord",
				"isFirstEnterHouseContract");
	}
	
	public static void firstEnterTopActivity() {
		// Stores the current time as "yyyy-MM-dd HH:mm:ss" text, which getEnterTopActivityDate
		// parses back through DateUtil.
		String dateStr = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
		saveDataToSharePreferences("login_wap",
				"dailyEnterTopActivity", dateStr);
	}

	public static Date getEnterTopActivityDate() {
		String dateStr = getDataFromSharePreferences("login_wap",
				"dailyEnterTopActivity");
		return DateUtil.getDateFrom(dateStr);
	}

	/**
	 * Clears every key in the named file. commit writes synchronously before returning.
	 */
	public static void deleteDataFromSharePreferences(String fileName) {
		SharedPreferences share = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();// 获得SharedPreferences.Editor对象
		edit.clear();
		edit.commit();

	}

	public static void deleteDataFromSharePreferences(String fileName,
			String key) {
		SharedPreferences share = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();// 获得SharedPreferences.Editor对象
		edit.remove(key);
		edit.commit();

	}

	public static String getDataFromSharePreferences(String fileName, String key) {
		SharedPreferences share = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return share.getString(key, null);
	}

	public static long getLongDataFromSharePreferences(String fileName,
			String key) {
		String strValue = getDataFromSharePreferences(fileName, key);

		// A missing or whitespace value gives 0, and a non-numeric stored string throws
		// NumberFormatException. The same rule applies to the int and double getters.
		if (!StringUtil.isNullOrWhiteSpace(strValue))
			return Long.valueOf(strValue);
		else
			return 0;
	}

	public static int getIntDataFromSharePreferences(String fileName, String key) {
		String strValue = getDataFromSharePreferences(fileName, key);

		if (!StringUtil.isNullOrWhiteSpace(strValue))
			return Integer.valueOf(strValue);
		else
			return 0;
	}

	public static double getFloatDataFromSharePreferences(String fileName,
			String key) {
		String strValue = getDataFromSharePreferences(fileName, key);

		// Despite its name, this method parses and returns a double.
		if (!StringUtil.isNullOrWhiteSpace(strValue))
			return Double.valueOf(strValue);
		else
			return 0;
	}

	public static boolean getBooleanDataFromSharePreferences(String fileName,String key) {
		String strValue = getDataFromSharePreferences(fileName, key);

		// Boolean.valueOf is true only for "true" in any letter case, so any other stored text
		// reads as false.
		if (!StringUtil.isNullOrWhiteSpace(strValue))
			return Boolean.valueOf(strValue);
		else
			return false;
	}

	public static void saveDataToSharePreferences(String fileName, String key,
			Object value) {
		SharedPreferences share = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();// 获得SharedPreferences.Editor对象
		// Every value goes through toString, so true is stored as "true" and the long 42 as "42".
		// This is why all the typed getters parse strings.
		edit.putString(key, value.toString());
		edit.commit();
	}

	/**
	 * Strips double quotes from each header value, splits it on ';', and compares the text before
	 * '=' with name. Returns the first matching value, or null when nothing matches or the inputs
	 * are null or blank.
	 */
	public static String readCookie(Header[] cookies, String name) {
		String ckValue = null;
		if (cookies == null || name == null || name.trim().length() == 0)
			return ckValue;

		for (int i = 0; i < cookies.length; i++) {
			String strValue = cookies[i].getValue();
			strValue = strValue.replace("\"", "");
			String[] cookievalues = strValue.split(";");
			for (int j = 0; j < cookievalues.length; j++) {
				String strcookie = cookievalues[j];
				// Every '=' in a segment is tried as a split point, and the space left after ';'
				// stays in the key. With "sid=1; uid=7", name "sid" gives "1", but name "uid" only
				// sees the key " uid" and returns null.
				for (int k = 0; k < strcookie.length(); k++) {
					if (strcookie.charAt(k) == '=') {
						String key = strcookie.substring(0, k);
						String value = strcookie.substring(k + 1);
						if (name.equals(key)) {
							ckValue = value;
							return ckValue;
						}
					}
				}
			}

		}

		return ckValue;
	}

	public static long getCurrentUserId() {
		return getLongDataFromSharePreferences("login_wap",
				"userId");
	}

	public static void saveUserId(String userId) {
		saveDataToSharePreferences("login_wap", "userId", userId);
	}
	
	public static boolean isThirdPartyLogin(){
		boolean thirdLogin = getBooleanDataFromSharePreferences("login_wap", "third_login");
		// Returns true when the third_login flag is set. Otherwise it falls back to comparing the
		// stored loginCode.
		return thirdLogin?true : checkLoginCode();
	}
	private static boolean checkLoginCode(){
		String loginCodeStr = getDataFromSharePreferences("login_wap","loginCode");
		// Compares the stored loginCode with two fixed escaped literals. A missing code (null)
		// never matches.
		return "QQ\u767b\u5f55\u7528\u6237".equals(loginCodeStr)||"\u5fae\u535a\u767b\u5f55\u7528\u6237".equals(loginCodeStr
				);
	}
	/**
	 * Writes the user id, the bind flag and the mobile, then sets third_login to true, all in
	 * "login_wap".
	 */
	public static void saveThirdPartyInfo(ThirdPartyResult thirdPartyResult) {
		saveUserId(thirdPartyResult.getUserIdStr());
		saveDataToSharePreferences("login_wap", "isBindMobile",
				thirdPartyResult.isBindMobile());
		saveCurrentAccountBindMobile(thirdPartyResult.getMobile());
		saveDataToSharePreferences("login_wap", "third_login", true);
	}
	
	public static void saveCurrentAccountBindMobile(String mobile){
		saveDataToSharePreferences("login_wap", "mobile",mobile);
	}
	public static void saveThirdPartyBindMobile(boolean isBind) {
		saveDataToSharePreferences("login_wap", "isBindMobile", isBind);
	}

	public static boolean getThirdLoginIsBindMobile() {
		return getBooleanDataFromSharePreferences("login_wap","isBindMobile");
	}
	
	/**
	 * The password is stored exactly as passed, under the key "password".
	 */
	public static void saveAccountInfo(String loginAccount , String passwordRsa) {
		saveDataToSharePreferences("login_wap", "loginAccount", loginAccount);
		saveDataToSharePreferences("login_wap", "password", passwordRsa);
	}
	
	public static String getUserIdFrom(String jsonStr){
			// Expects {"data":{"userId":...}}. A blank userId becomes null.
			String userId = JSONObject.parseObject(jsonStr).getJSONObject("data").getString("userId");
		if (StringUtil.isNullOrWhiteSpace(userId)){
			userId = null;
			}
			return userId;
	}

	public static String getCurrentUserIdStr() {
		long lUserId = getCurrentUserId();
		// A stored id of 0 means no user and becomes "". ImageUploadTask puts this value into its
		// upload URL.
		return lUserId == 0 ? "" : (lUserId + "");
	}
	
	public static boolean isLogin(){
		return getCurrentUserId() > 0L;
	}
    /**
     * Accepts either a JSON array of objects or a single object, and writes each top-level key of
     * each object as a string into the named file. A later object overwrites an earlier one with
     * the same key. Text of any other shape writes nothing, and an empty string returns before the
     * file is opened. This method uses the Context it is given, not the static one.
     */
    public static void savePrefByJsonString(Context context, String name, String json) {
        if(json.length() == 0) {
			return;
		}
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edite = sp.edit();
        JSONArray array = new JSONArray();
        try {
            if (json.trim().startsWith("[") && json.trim().endsWith("]")) {
                array = new JSONArray(json);
            } else if (json.trim().startsWith("{") && json.trim().endsWith("}")) {
                array.put(new org.json.JSONObject(json));
            }
            for (int i = 0; i < array.length(); i++) {
                Iterator<String> it = array.getJSONObject(i).keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = array.getJSONObject(i).getString(key);
                    edite.putString(key, value);
                }
            }
        } catch (Exception e) {
        }
        // commit runs even after a parse exception, so keys put before the failure are still
        // saved.
        edite.commit();
    }
    
    public static boolean getCurrAccountIsSuccessRealName() {
    	int realNameState = getIntDataFromSharePreferences("login_wap", "realNameState");
    	// A missing state reads as 0 before it is compared with the SUCCESS code.
    	return realNameState == CertStatusEnum.SUCCESS.getCode();
    }
    
    public static boolean getCurrAccountIsNeedRealName() {
    	int realNameState = getIntDataFromSharePreferences("login_wap", "realNameState");
    	// A real-name check is needed when the state is at or below NOT_AUDITED's code, or at or
    	// above FAILURE's code. States strictly between those two codes count as not needing it.
    	return realNameState <= CertStatusEnum.NOT_AUDITED.getCode() || realNameState >= CertStatusEnum.FAILURE.getCode();
    }
    
    
    public static String getCurrAccountCredentialNo() {
    	return getDataFromSharePreferences("login_wap", "credentialNo");
    }
    
    public static String getCurrAccountName() {
    	return getDataFromSharePreferences("login_wap", "name");
    }
    
    
    public static String getCurrLoginCode() {
    	return StringUtil.getMobileString(getDataFromSharePreferences("login_wap", "loginCode"));
    }
}
