/*
 * Models a payee bank account that a user pays to, holding the fields needed to create or edit it
 * and the checks that must pass first. The isIllegal... and isEmpty... predicates each test one
 * field. checkPayee runs them in a fixed order and throws a CheckException with the
 * CheckResultEnum code and message of the first failure; checkBranchInfo runs only the bank and
 * location part. savePayeeBankLocation sets province and city codes together with their names, and
 * the formated... methods build masked or looked-up display text. clone gives a shallow copy.
 */
package com.caltetix.marsbase.entitys;

import android.content.Context;

import com.caltetix.marsbase.data.GeoData;
import com.caltetix.marsbase.data.PayeeBankProvider;
import com.caltetix.marsbase.data.SystemService;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.OrderTypeEnum;
import com.caltetix.marsbase.enums.PayeeAccountTypeEnum;
import com.caltetix.marsbase.enums.PayeeTypeEnum;
import com.caltetix.marsbase.enums.UserTypeEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;

import java.util.Date;

public class UserPayee implements Cloneable{

    public static final int EMPTY_AUTOID = 0;

    /**
     * 0 means no bank has been chosen. checkPayee and checkBranchInfo reject a payee whose
     * payeeBank still equals it.
     */
    public static final int EMPTY_PAYEEBANK = 0;

    private int autoId = EMPTY_AUTOID;

    /**
     * A new payee defaults to a personal user, the history account type, the PAY_RENT order type
     * and a personal payee type. So the personal name rule applies until payeeType changes.
     */
    private int userType = UserTypeEnum.PERSONAL.getCode();

    private long userId;

    private int payeeAccountType = PayeeAccountTypeEnum.HistoryAccount.getCode();

    private int orderType = OrderTypeEnum.PAY_RENT.getCode();

    private int payeeType = PayeeTypeEnum.PERSONAL.getCode();

    private String payeeName = "";

    private int payeeBank = EMPTY_PAYEEBANK;

    private String payeeSubBankName = "";

    private String payeeBankProvinceName = "";

    private String payeeBankProvince = "";

    private String payeeBankCityName = "";

    private String payeeBankCity = "";

    private String payeeCardNo = "";

    private String payeePhone = "";

    private String createIp;

    private Date createTime;

    private String modifyIp;

    private Date modifyTime;

    private long staffId;

    private String comment;

    private boolean iSDeleted;

    private String bankName = "";


    /**
     * Object.clone copies fields one by one, so the copy shares its Date objects with the
     * original. Because the class implements Cloneable, the catch branch does not run and the
     * result is not null.
     */
    @Override
    public UserPayee clone() {
        UserPayee payee = null;
        try {
            payee = (UserPayee)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return payee;
    }

    public int getAutoId() {
        return autoId;
    }

    public void setAutoId(int autoId) {
        this.autoId = autoId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getPayeeAccountType() {
        return payeeAccountType;
    }

    public void setPayeeAccountType(int payeeAccountType) {
        this.payeeAccountType = payeeAccountType;
    }

    public String getPayeeBankProvince() {
        return payeeBankProvince;
    }

    public void setPayeeBankProvince(String payeeBankProvince) {
        this.payeeBankProvince = payeeBankProvince;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getPayeeType() {
        return payeeType;
    }

    public void setPayeeType(int payeeType) {
        this.payeeType = payeeType;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getPayeeSubBankName() {
        return payeeSubBankName;
    }

    public void setPayeeSubBankName(String payeeSubBankName) {
        this.payeeSubBankName = payeeSubBankName;
    }

    public String getPayeeBankProvinceName() {
        return payeeBankProvinceName;
    }

    public void setPayeeBankProvinceName(String payeeBankProvinceName) {
        this.payeeBankProvinceName = payeeBankProvinceName;
    }

    public String getPayeeBankCityName() {
        return payeeBankCityName;
    }

    public void setPayeeBankCityName(String payeeBankCityName) {
        this.payeeBankCityName = payeeBankCityName;
    }

    public String getPayeeBankCity() {
        return payeeBankCity;
    }

    public void setPayeeBankCity(String payeeBankCity) {
        this.payeeBankCity = payeeBankCity;
    }

    public int getPayeeBank() {
        return payeeBank;
    }

    public void setPayeeBank(int payeeBank) {
        this.payeeBank = payeeBank;
    }

    public String getPayeeCardNo() {
        return payeeCardNo;
    }

    public void setPayeeCardNo(String payeeCardNo) {
        this.payeeCardNo = payeeCardNo;
    }

    public String getPayeePhone() {
        return payeePhone;
    }

    public void setPayeePhone(String payeePhone) {
        this.payeePhone = payeePhone;
    }

    public String getCreateIp() {
        return createIp;
    }

    public void setCreateIp(String createIp) {
        this.createIp = createIp;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getModifyIp() {
        return modifyIp;
    }

    public void setModifyIp(String modifyIp) {
        this.modifyIp = modifyIp;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean iSDeleted() {
        return iSDeleted;
    }

    public void setiSDeleted(boolean ISDeleted) {
        this.iSDeleted = ISDeleted;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public boolean isPersonalUserPayee() {
        return getPayeeType() == PayeeTypeEnum.PERSONAL.getCode();
    }

    /**
     * A valid name has 2 to 10 characters, each between U+0391 and U+FFE5, a range that takes in
     * CJK ideographs. For example, two Chinese characters pass, while Latin letters, digits or a
     * single character fail.
     */
    public boolean isIllegalPersonName() {
        return StringUtil.isNullOrWhiteSpace(payeeName) || !ValidatorUtil.matches("^[\\u0391-\\uFFE5]{2,10}$", payeeName) ? true : false;
    }
    /**
     * A valid name has 4 to 50 characters, each from that same range or an ASCII letter or digit.
     * An all-ASCII name such as ABC1 passes, while any ASCII space or punctuation fails.
     */
    public boolean isIllegalCompanyName() {
        return StringUtil.isNullOrWhiteSpace(payeeName) || !ValidatorUtil.matches("^([\\u0391-\\uFFE5]|[a-zA-Z0-9]){4,50}$", payeeName) ? true : false;
    }


    /**
     * Only blankness and length are tested: any string of 15 or more characters passes, whatever
     * it contains.
     */
    public boolean isIllegalPayeeBankNum() {
        return StringUtil.isNullOrWhiteSpace(payeeCardNo) || payeeCardNo.length() < 15? true : false;
    }

    public boolean isEmptyBankLocaltion() {
        return StringUtil.isNullOrWhiteSpace(payeeBankProvince);
    }

    /**
     * The pattern accepts an 11-digit mobile number starting 13, 14, 15, 17 or 18, such as
     * 13812345678. It also accepts a landline of 0 plus 2 to 3 digits, an optional hyphen, then 6
     * to 8 digits with a non-zero first, such as 010-12345678.
     */
    public boolean isIllegalPayeePhone() {
        return StringUtil.isNullOrWhiteSpace(payeePhone) || !ValidatorUtil.matches("^(((13)|(14)|(15)|(17)|(18))\\d{9})|(0\\d{2,3}-?[1-9]\\d{5,7})$", payeePhone)?true:false;
    }

    public boolean isIllegalPayeeSubBankName() {
        return StringUtil.isNullOrWhiteSpace(payeeSubBankName);
    }

    public boolean isEmptyIpAddress() {
        return StringUtil.isNullOrWhiteSpace(getCreateIp());
    }

    /**
     * Unlike isEmptyBankLocaltion, which checks only the province code, this needs both the
     * province and city codes.
     */
    public boolean isIllegalPayeeProvinceCity() {
        return StringUtil.isNullOrWhiteSpace(payeeBankProvince) || StringUtil.isNullOrWhiteSpace(payeeBankCity);

    }

    /**
     * Runs the open-bank and bank-location checks of checkPayee in the same order. A missing
     * province is reported with USER_PAYEE_ERROR_EMPTY_OPEN_BANK_LOCATION instead of
     * USER_PAYEE_ERROR_EMPTY_BANK_LOCATION.
     */
    public void checkBranchInfo() throws CheckException {
        if (getPayeeBank() == UserPayee.EMPTY_PAYEEBANK) {
            throw new CheckException(CheckResultEnum.USER_PAYEE_ERROR_EMPTY_OPEN_BANK.getCode(), CheckResultEnum.USER_PAYEE_ERROR_EMPTY_OPEN_BANK.getMsg());
        }

        if (isEmptyBankLocaltion()) {
            throw new CheckException(CheckResultEnum.USER_PAYEE_ERROR_EMPTY_OPEN_BANK_LOCATION.getCode(), CheckResultEnum.USER_PAYEE_ERROR_EMPTY_OPEN_BANK_LOCATION.getMsg());
        }
    }

    /**
     * Checking stops at the first failure, so the thrown code tells which rule broke. The order is
     * IP, name by payee type, bank, card number, location, phone, phone equal to the mobile stored
     * under login_wap, then sub-branch. The same-phone test is skipped when nothing is stored
     * under that key.
     */
    public void checkPayee() throws CheckException {
        // An empty createIp is reported with the no-internet result rather than a payee error.
        if (isEmptyIpAddress()) {
            throw new CheckException(CheckResultEnum.VOLLEY_ERROR_NO_INTERNET.getCode(), CheckResultEnum.VOLLEY_ERROR_NO_INTERNET.getMsg());
        }

        if (isPersonalUserPayee()) {
            if (isIllegalPersonName()) {
                throw new CheckException(CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_NAME.getCode(), CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_NAME.getMsg());
            }
        } else {
            if (isIllegalCompanyName()) {
                throw new CheckException(CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_COMPANY_NAME.getCode(), CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_COMPANY_NAME.getMsg());
            }
        }

        if (getPayeeBank() == UserPayee.EMPTY_PAYEEBANK) {
            throw new CheckException(CheckResultEnum.USER_PAYEE_ERROR_EMPTY_OPEN_BANK.getCode(), CheckResultEnum.USER_PAYEE_ERROR_EMPTY_OPEN_BANK.getMsg());
        }

        if (isIllegalPayeeBankNum()) {
            throw new CheckException(CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_BANK_CARD_NUM.getCode(), CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_BANK_CARD_NUM.getMsg());
        }

        if (isEmptyBankLocaltion()) {
            throw new CheckException(CheckResultEnum.USER_PAYEE_ERROR_EMPTY_BANK_LOCATION.getCode(), CheckResultEnum.USER_PAYEE_ERROR_EMPTY_BANK_LOCATION.getMsg());
        }

        if (isIllegalPayeePhone()) {
            throw new CheckException(CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_PHONE.getCode(), CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_PHONE.getMsg());
        }

        // the payee phone may not be the logged-in user's own mobile
        if (SharedPreferencesUtil.getDataFromSharePreferences("login_wap", "mobile") != null && SharedPreferencesUtil.getDataFromSharePreferences("login_wap", "mobile").equals(payeePhone)) {
            throw new CheckException(CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_SAME_PHONE_NUM.getCode(), CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_SAME_PHONE_NUM.getMsg());
        }

        // A sub-branch name is required for every non-personal payee and for personal payees at
        // the two banks isShouldShowSubBank matches. Other personal payees may leave it blank.
        if (isShouldShowSubBank() || !isPersonalUserPayee()) {
            if (isIllegalPayeeSubBankName()) {
                throw new CheckException(CheckResultEnum.USER_PAYEE_ERROR_EMPTY_BANK_BRANCH.getCode(), CheckResultEnum.USER_PAYEE_ERROR_EMPTY_BANK_BRANCH.getMsg());
            }
        }

    }


    /**
     * Compares payeeBank with the two ids PayeeBankProvider returns, so those lookups decide when
     * the sub-branch field is required.
     */
    public boolean isShouldShowSubBank() {
        return payeeBank == PayeeBankProvider.getHuaXiaBankId() || payeeBank == PayeeBankProvider.getBeijinBankId();
    }

    public String formatedPayeeCardNo(){

        // String.valueOf turns a null card number into the text null before masking.
        return  StringUtil.getIdNoString(String.valueOf(getPayeeCardNo()));
    }

    /**
     * Both lookups take the province code, since the city is found within its province. The result
     * is the province name, one space, then the city name.
     */
    public String formatedBankLocationFromCode(Context context){
        String payeeBankProvince = GeoData.getInstance(context).getProvinceNameByCode(getPayeeBankProvince());
        String payeeBankCity = GeoData.getInstance(context).getCityNameByCode(getPayeeBankProvince(), getPayeeBankCity());
        return  payeeBankProvince + " " + payeeBankCity;
    }

    /**
     * Starts with a space and wraps the masked name and card number in parentheses, so
     * getPayeeAccount can append it straight after the bank name.
     */
    public String formatedPayeeAccount(){
        return " (" + StringUtil.getBankCardUser(payeeName) + StringUtil.getBankCardNum(payeeCardNo) + ")";
    }

    /**
     * Codes and names are set in one step. The codes are what isEmptyBankLocaltion,
     * isIllegalPayeeProvinceCity and formatedBankLocationFromCode read.
     */
    public void savePayeeBankLocation(String provinceCode, String provinceName, String cityCode, String cityName) {

        setPayeeBankCityName(cityName);

        setPayeeBankCity(cityCode);

        setPayeeBankProvince(provinceCode);

        setPayeeBankProvinceName(provinceName);
    }

    public String getPayeeTypeContent() {

        return PayeeTypeEnum.getDescfrom(getPayeeType());
    }

    /**
     * The bankName parameter hides the field of the same name, so the text uses the caller's
     * value, not the stored one.
     */
    public String formatedPayeeDetailWithBankName(String bankName) {
        return StringUtil.getIdNoString(getPayeeCardNo()) + " " + bankName;
    }

    /**
     * Looks the bank up by its payeeBank id through SystemService, then appends
     * formatedPayeeAccount. The result is the bank name followed by a space and the masked name
     * and card number in parentheses.
     */
    public String getPayeeAccount() {
        return SystemService.getPayeeBankBy(getPayeeBank()).getName()
                + formatedPayeeAccount();
    }
}
