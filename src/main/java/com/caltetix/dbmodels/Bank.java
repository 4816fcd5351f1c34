/*
 * ORMLite row for one bank, keyed by bankId, holding its code, name, sub-branch flag and logo
 * address.
 */
package com.caltetix.dbmodels;

import com.j256.ormlite.field.DatabaseField;

/**
 * 银行: the banks the server sends at sign-in, kept by their bankId.
 */
public class Bank {
	/**
	 * With id = true this key is not generated: setBankId must be called before the row is saved,
	 * and rows are found by it.
	 */
	@DatabaseField(id = true)
	private int bankId;

	@DatabaseField
	private String bankCode;

	@DatabaseField
	private String bankName;

	/**
	 * 是否有支行
	 */
	@DatabaseField
	private boolean hasSubbranch;

	@DatabaseField
	private String logoUrl;

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public boolean isHasSubbranch() {
		return hasSubbranch;
	}

	public void setHasSubbranch(boolean hasSubbranch) {
		this.hasSubbranch = hasSubbranch;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
