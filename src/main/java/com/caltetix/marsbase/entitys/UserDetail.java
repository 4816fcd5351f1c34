/*
 * Holds a user's account profile and reports its certification, binding and level state for
 * display. realNameState and accountState hold CertStatusEnum codes. The is... methods compare
 * those codes with single enum codes, and the Desc methods map them back to descriptive text.
 * getUserDetailFromJson builds an instance from a server response string; when the userDetail
 * field is blank it shows a bottom toast and falls back to a default instance. String fields other
 * than photo default to empty strings, so the empty checks work on a fresh instance.
 */
package com.caltetix.marsbase.entitys;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.caltetix.marsbase.enums.CertStatusEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.LevelEnum;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.utils.StringUtil;

public class UserDetail {

    private String photo;

    private String email = "";

    private String loginCode = "";

    private String registerTime = "";

    private String realNameTime = "";

    /**
     * Both certification states start as NOT_AUDITED, so a fresh or partly parsed instance reports
     * no real-name or account audit yet.
     */
    private int realNameState = CertStatusEnum.NOT_AUDITED.getCode();

    private int accountState = CertStatusEnum.NOT_AUDITED.getCode();

    private String accountStateTime = "";

    private String mobile = "";

    /**
     * The level defaults to LEVEL_NORMAL's code until the server value is set.
     */
    private long level = LevelEnum.LEVEL_NORMAL.getCode();

    //真实姓名
    private String name = "";

    //身份证号码
    private String credentialNo = "";

    //昵称
    private String nickName = "";

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getRealNameTime() {
        return realNameTime;
    }

    public void setRealNameTime(String realNameTime) {
        this.realNameTime = realNameTime;
    }

    public int getRealNameState() {
        return realNameState;
    }

    public void setRealNameState(int realNameState) {
        this.realNameState = realNameState;
    }

    public int getAccountState() {
        return accountState;
    }

    public void setAccountState(int accountState) {
        this.accountState = accountState;
    }

    public String getAccountStateTime() {
        return accountStateTime;
    }

    public void setAccountStateTime(String accountStateTime) {
        this.accountStateTime = accountStateTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCredentialNo() {
        return credentialNo;
    }

    public void setCredentialNo(String credentialNo) {
        this.credentialNo = credentialNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String formatedMobile() {
        return StringUtil.getMobileString(mobile);
    }

    public boolean isSuccessRealName() {
        return realNameState == CertStatusEnum.SUCCESS.getCode();
    }

    public boolean isRealNameChecking() {
        return realNameState == CertStatusEnum.AUDITING.getCode();
    }

    public boolean isFailedRealName() {
        return realNameState == CertStatusEnum.FAILURE.getCode();
    }

    public boolean isFailedAccountState() {
        return accountState == CertStatusEnum.FAILURE.getCode();
    }

    public boolean isSuccessAccountState() {
        return accountState == CertStatusEnum.SUCCESS.getCode();
    }

    public boolean isAccountStateChecking() {
        return accountState == CertStatusEnum.AUDITING.getCode();
    }

    public boolean isAccountStateNotAudited() {
        return accountState == CertStatusEnum.NOT_AUDITED.getCode();
    }

    /**
     * Calls isEmpty directly, so it throws if email was set to null. isBindEmail below gives the
     * same answer for non-null values and returns false for null.
     */
    public boolean isBindingEmail() {
        return !email.isEmpty();
    }

    public boolean isUnBindMobile() {
        return mobile.isEmpty();
    }

    public String getRealNameStateDesc() {

        return CertStatusEnum.getCertStatusEnumFrom(realNameState).getDesc();
    }

    public String getAccountStateDesc() {

        return CertStatusEnum.getCertStatusEnumFrom(accountState).getDesc();
    }



    public boolean isBindEmail() {
        return !StringUtil.isNullOrEmpty(getEmail());
    }

    public String getEmailStateDesc() {
        // An empty email shows as the unbound text. Otherwise the address is shown as is, unlike
        // the mobile below, which goes through StringUtil.getMobileString.
        return getEmail().isEmpty() ? "未绑定" : getEmail();
    }

    public String getMobileStateDesc() {
        return getMobile().isEmpty() ? "未绑定" : formatedMobile();
    }

    /**
     * Expects JSON with a top-level data object that holds a userDetail string field. When
     * StringUtil.isNullOrWhiteSpace accepts that string, it toasts CheckResultEnum.ERROR_DATA's
     * message and returns a default instance. On this path the method never returns null.
     */
    public static UserDetail getUserDetailFromJson(String jsonString, Context context) {
        JSONObject jsonObject = JSONObject.parseObject(jsonString);
        UserDetail userDetail;
        String userDetailString = jsonObject.getJSONObject("data").getString("userDetail");
        if (StringUtil.isNullOrWhiteSpace(userDetailString)) {
            PhoneUtil.showBottomToast(context, CheckResultEnum.ERROR_DATA.getMsg());
            userDetail = new UserDetail();
        } else {
            // fastjson fills the new instance through its setters, so keys absent from the JSON
            // keep the field defaults declared above.
            userDetail = JSONObject.parseObject(userDetailString, new TypeReference<UserDetail>(){}.getType());
        }
        return userDetail;
    }

    /**
     * Same backslash stripping as UserBrief.getPhotoStr. Photo has no default, so this throws if
     * it was never set.
     */
    public String getPhotoStr() {
        return photo.replace("\\","");
    }
}
