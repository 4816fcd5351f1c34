/*
 * Static helpers that turn strings into display or storage forms: parsing a bracketed list of
 * numbers, masking phone, ID, name and card values, grouping digits with spaces, stripping spaces
 * from field text, building an image path from JSON, and reading the app version. Each method is
 * independent and holds no state. Most masking methods return Empty for null or empty input
 * instead of throwing.
 */
package com.caltetix.marsbase.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StringUtil {
	
	public static final String Empty = "";

    public static boolean isNullOrEmpty(final String string) {
        return null == string || string.isEmpty();
    }
    
    /**
     * Strips brackets and spaces, then splits on commas, and returns null rather than an empty
     * list when nothing remains. For "[1, 2, 3]" the text becomes "1,2,3", so the result is [1, 2,
     * 3]. A non-numeric chunk makes Long.valueOf throw NumberFormatException.
     */
    public static List<Long> parseStringToList(String string){
    	  List<Long> result = null;
    	  // Holds the position of the last comma seen, so index + 1 is where the next number
    	  // starts.
    	  int  index = -1;
    	  string = string.replace("[", "").replace("]","").replace(" ", "");
    	  if(StringUtil.isNullOrEmpty(string)){
    		   return result ;
    	  }
    	  
    	  result = new ArrayList<Long>();
    	  if(!string.contains(",")){
    		  result.add(Long.valueOf(string));
    	  }else{
    		  for(int i = 0; i < string.length(); i++){
    			  if(string.charAt(i) == ','){
    				 String temp = string.substring(index +1, i);
    				 result.add(Long.valueOf(temp));
    				 index = i ; 
    			  }
    			  // The last number has no comma after it, so it is added when the loop reaches
    			  // the final character.
    			  if(i == string.length() -1 ){
	    				 String temp = string.substring(index +1, string.length());
	    				 result.add(Long.valueOf(temp));
    			   }
    		  }
    	  }
    	  return result;
      }
      
    /**
     * 
     * <p>隐藏手机号中间的4位数</p>
     * 
     * @param String mobile
     * @return String
     */
    public static String getMobileString(String mobile) {
        // Needs at least eight characters and keeps the first three plus everything from index 7,
        // e.g. "12345678901" becomes "123****8901".
        if (isNullOrEmpty(mobile) || mobile.length() < 8)
            return Empty;
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    public static String getTrimBankNoString(String bankNo) {
    	StringBuilder str = new StringBuilder();
    	int i;
    	// bankNo.length()/4 is integer division, so the group count is already whole. For
    	// "1234567890", two groups give "1234 5678 " and the remaining "90" is appended after
    	// them.
    	for(i= 0;i<Math.ceil(bankNo.length()/4);i++){
    		str.append(bankNo.substring(i*4, (i+1)*4)+" ");
    	}
    	str.append(bankNo.substring(i*4));
        return str.toString();
    }
    /**
     * <p>隐藏身份证号中间的数字，只显示前6位和后4位</p>
     * 
     * @param String idNo
     * @return String
     */
    public static String getIdNoString(String idNo) {
        if (isNullOrEmpty(idNo))
            return Empty;
        int length = idNo.length();
        // Keeps the first six and last four characters around "***".
        return idNo.substring(0, 6) + "***" + idNo.substring(length - 4);
    }
    
    /**
     * <p>隐藏身份证号中间</p>
     * 
     * @param String idNo
     * @return String
     */
    public static String getIdNoStringFirstAndLast(String idNo) {
        if (isNullOrEmpty(idNo) || idNo.length() < 18)
            return Empty;
        // Only values of 18 or more characters are masked; the first character and everything from
        // index 17 on stay visible.
        return idNo.substring(0, 1) + "****************" + idNo.substring(17);
    }
    /**
     * <p>姓名隐藏姓（四字姓名隐藏前两位），其他字符照常显示</p>
     * @param name
     * @return
     */
    public static String formalName(String name) {
    	int length = name.length();
    	if(length == 0){
    		return Empty;
    	} else if(length == 4) {
    		// Four-character names lose two leading characters and any other length loses one,
    		// e.g. "ABC" becomes "*BC".
    		return "**" + name.substring(2);
    	}
    	return "*" + name.substring(1);
	}
    /**
     * <p>姓名显示首位字符，第二、三位用*代替（两字姓名只隐藏第二位）</p>
     * @param name
     * @return
     */
    public static String formalNameKeepFirst(String name) {
    	int length = name.length();
    	if(length == 0){
    		return Empty;
    	} else if(length == 2) {
    		return name.substring(0,1) + "*";
    	} else if(length == 3) {
    		return name.substring(0,1) + "*" + name.substring(2);
    	}
    	return name.substring(0,1) + "**" + name.substring(3);
	}
    /**
     * <p>银行卡号只显示后四位数字，其他已*代替</p>
     * 
     * @param num
     * @return
     */
    public static String getBankCardNum(String num) {
    	if(isNullOrEmpty(num))
    		return Empty;
        int length = num.length();
        // Whatever the length, the result is "****" followed by the last four characters.
        return "****" + num.substring(length - 4, length);
    }

    /**
     * <p>用户名最多显示4位字符</p>
     * 
     * @param name
     * @return
     */
    public static String getBankCardUser(String name) {
    	if(isNullOrEmpty(name))
    		return Empty;
        int length = name.length();
        // Names over four characters are cut to four and followed by "***"; shorter ones come back
        // unchanged.
        if(length > 4 )
        	return name.substring(0, 4) + "***";
        return name;
    }
    
    
    public static boolean isNullOrWhiteSpace(String str) {
        return isNullOrEmpty(str) || str.trim().isEmpty();
    }
    
    
    /**
     * Groups of four are separated by single spaces, with no trailing space. "1234567890" becomes
     * "1234 5678 90", and input shorter than four comes back whole.
     */
    public static String formatCardNo(String orig){
		StringBuilder builder = new StringBuilder();
    	int i = 0;
    	int len = orig.length();
		while(i + 4 <= len){
			if(i == 0){
				builder.append(orig.substring(i, i + 4));
			} else {
				builder.append(" ").append(orig.substring(i, i + 4));
			}
			i += 4;	
		}
		if(i < len){
			if(i == 0){
				builder.append(orig.substring(i));
			} else {
				builder.append(" ").append(orig.substring(i));
			}
		}
		return builder.toString();
    }
    
    public static String formatTelephone(String orig){
    	// Splits as 3-4-4, so the input needs at least 11 characters; any after the eleventh are
    	// dropped.
    	return orig.substring(0, 3) + " " + orig.substring(3, 7) + " " + orig.substring(7, 11);
    }


    public static double getDoubleValue(String str) {
        // Null or empty gives 0; other non-numeric text makes Double.valueOf throw
        // NumberFormatException.
        return isNullOrEmpty(str) ? 0 : Double.valueOf(str);
    }
    
    /**
     * 
     * <p>获取图片地址 n_filename</p>
     * 
     * @param JSONObject
     *            data
     * @return String
     */
    public static String getImgFilePath(JSONObject data) {
        // The path is staticDomain + filePath + "n_" + fileName. A missing key throws
        // JSONException, which is logged and turned into a null result.
        try {
            return data.getString("staticDomain") + data.getString("filePath")
                    + "n_" + data.getString("fileName");
        } catch (Exception e) {
            Log.w("String util", String.format("getImgFilePath failed:%s", e.getMessage()));
            return null;
        }
    }
    
    
    public static String getVersion(Context context) {
		// Fallback text returned when the package lookup throws.
		String version = "无法获取";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
    
    
    public static String getNoSpaceTextFrom(EditText editText) {
    	// replace removes only space characters; the trim after it drops other leading or trailing
    	// whitespace such as tabs or newlines.
    	return editText.getText().toString().replace(" ", "").trim();
    }
    
	public static String getNoSpaceTextFrom(TextView textView) {
		return textView.getText().toString().replace(" ", "").trim();
	}
	
	public static String getNoSpaceStringFrom(String str) {
		return str.replace(" ", "").trim();
	}
	
	public static boolean hasSpaceFrom(String str) {
		// Trimming first means only spaces between other characters count.
		return str.trim().contains(" ");
	}
    
}
