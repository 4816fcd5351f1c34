/*
 * Holds one payee bank-account row for a user, mapped by ORMLite with autoId as the primary key
 * and userId pointing at the owning user. The fields are columns named after themselves, with
 * defaults drawn from payee enum codes and values. The accessors move values in and out unchanged,
 * and isDeleted is the only boxed column, so it can be null.
 */
package com.caltetix.dbmodels.user;

import com.j256.ormlite.field.DatabaseField;
import com.caltetix.core.enums.PayeeAccountTypeEnum;
import com.caltetix.marsbase.enums.PayeeTypeEnum;

import java.util.Date;

public class UserPayee {
	/**
	 * id = true, not generatedId, so ORMLite inserts the value autoId holds and the caller must
	 * assign it before create.
	 */
	@DatabaseField(id = true)
	private long autoId  = 0 ;
	
	/**
	 * A plain long with no foreign setting; linking a payee to its user is left to queries in
	 * other code.
	 */
	@DatabaseField
	private long userId  = 0 ;
	
	@DatabaseField
	private int payeeType = PayeeTypeEnum.PERSONAL.getCode();
	
	@DatabaseField
	private String payeeName = "";
	
	/**
	 * Defaults to the ChargeRent value via getValue(), while payeeType above uses getCode() from a
	 * different enum package.
	 */
	@DatabaseField
	private int payeeAccountType = PayeeAccountTypeEnum.ChargeRent.getValue();
	
	@DatabaseField
	private int payeeBankId  = 0 ;
	
	@DatabaseField
	private String payeeBankName = "";
	
	@DatabaseField
	private String payeeBankCode = "";
	
	@DatabaseField
	private String payeeBankBranch = "";
	
	/**
	 * Province and city codes are stored alongside their names, and nothing here keeps a code and
	 * its name in agreement.
	 */
	@DatabaseField
	private int payeeBankProvinceCode  = 0 ;
	
	@DatabaseField
	private String payeeBankProvinceName = "";
	
	@DatabaseField
	private int payeeBankCityCode  = 0 ;
	
	@DatabaseField
	private String payeeBankCityName = "";
	
	@DatabaseField
	private String payeeCardNo = "";
	
	@DatabaseField
	private String payeePhone = "";
	
	@DatabaseField
	private Date modifyTime ;
	
	/**
	 * A boxed Boolean with no initializer, so new records store null rather than false until
	 * setIsDeleted is called.
	 */
	@DatabaseField
	private Boolean isDeleted;


	public long getAutoId() {
		return autoId;
	}

	public void setAutoId(long autoId) {
		this.autoId = autoId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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

	public int getPayeeAccountType() {
		return payeeAccountType;
	}

	public void setPayeeAccountType(int payeeAccountType) {
		this.payeeAccountType = payeeAccountType;
	}

	public int getPayeeBankId() {
		return payeeBankId;
	}

	public void setPayeeBankId(int payeeBankId) {
		this.payeeBankId = payeeBankId;
	}

	public String getPayeeBankName() {
		return payeeBankName;
	}

	public void setPayeeBankName(String payeeBankName) {
		this.payeeBankName = payeeBankName;
	}

	public String getPayeeBankCode() {
		return payeeBankCode;
	}

	public void setPayeeBankCode(String payeeBankCode) {
		this.payeeBankCode = payeeBankCode;
	}

	public String getPayeeBankBranch() {
		return payeeBankBranch;
	}

	public void setPayeeBankBranch(String payeeBankBranch) {
		this.payeeBankBranch = payeeBankBranch;
	}

	public int getPayeeBankProvinceCode() {
		return payeeBankProvinceCode;
	}

	public void setPayeeBankProvinceCode(int payeeBankProvinceCode) {
		this.payeeBankProvinceCode = payeeBankProvinceCode;
	}

	public String getPayeeBankProvinceName() {
		return payeeBankProvinceName;
	}

	public void setPayeeBankProvinceName(String payeeBankProvinceName) {
		this.payeeBankProvinceName = payeeBankProvinceName;
	}

	public int getPayeeBankCityCode() {
		return payeeBankCityCode;
	}

	public void setPayeeBankCityCode(int payeeBankCityCode) {
		this.payeeBankCityCode = payeeBankCityCode;
	}

	public String getPayeeBankCityName() {
		return payeeBankCityName;
	}

	public void setPayeeBankCityName(String payeeBankCityName) {
		this.payeeBankCityName = payeeBankCityName;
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

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	/**
	 * Returns the Boolean as stored, so the result can be null, and auto-unboxing it in a caller
	 * would then throw NullPointerException.
	 */
	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	
	
}
