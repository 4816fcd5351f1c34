/*
 * ORMLite entity stored in the "creditCardInfoFromServer" table, with one row per saved card: its
 * last four digits, agreement strings and ids, gate id, mobile number and owning user id. It is
 * Serializable, so a whole record can be passed along as one object.
 */
package com.caltetix.dbmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "creditCardInfoFromServer")
public class CreditCardInfoFromServer implements Serializable{

	private static final long serialVersionUID = 6602399414260569378L;
	/**
	 * ORMLite assigns this on insert, so leave it at 0 on new records before calling create.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private String lastFourCardId;
	@DatabaseField
	private String payAgreement;
	@DatabaseField
	private int agreementId;
	/**
	 * CreditCardProvider.getCreditCard takes a gate id and looks it up among its bank ids.
	 */
	@DatabaseField
	private int gateId;
	@DatabaseField
	private String busiAgreement;
	@DatabaseField
	private String mobile;
	/**
	 * The owning user's id, stored as a plain column rather than a foreign-key reference.
	 */
	@DatabaseField
	private long userId;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getLastFourCardId() {
		return lastFourCardId;
	}
	public void setLastFourCardId(String lastFourCardId) {
		this.lastFourCardId = lastFourCardId;
	}
	public String getPayAgreement() {
		return payAgreement;
	}
	public void setPayAgreement(String payAgreement) {
		this.payAgreement = payAgreement;
	}
	public int getAgreementId() {
		return agreementId;
	}
	public void setAgreementId(int agreementId) {
		this.agreementId = agreementId;
	}
	public int getGateId() {
		return gateId;
	}
	public void setGateId(int gateId) {
		this.gateId = gateId;
	}
	public String getBusiAgreement() {
		return busiAgreement;
	}
	public void setBusiAgreement(String busiAgreement) {
		this.busiAgreement = busiAgreement;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}

}
