/*
 * Holds one user account row mapped by ORMLite: each @DatabaseField field becomes a column named
 * after the field, with userId as the primary key. The accessors only read and write fields and
 * run no validation or conversion. Type and state columns keep the int from enum constants:
 * userType uses getValue() and the credential and real-name enums use getCode(). Those defaults
 * apply only to newly constructed objects and are replaced when a row is loaded. Identity,
 * verification images, level and score columns are all independent, so any consistency between
 * them is up to the calling code.
 */
package com.caltetix.dbmodels.user;

import com.j256.ormlite.field.DatabaseField;
import com.caltetix.marsbase.enums.CredentialTypeEnum;
import com.caltetix.marsbase.enums.RealNamePassSourceTypeEnum;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.core.enums.UserTypeEnum;

import java.util.Date;

public class User {
	
	/**
	 * id = true means ORMLite uses the value already in userId rather than generating one, so the
	 * default 0 must be replaced before create, or records would clash on the key.
	 */
	@DatabaseField(id = true)
	private long userId  = 0 ;
	
	@DatabaseField
	private int userType = UserTypeEnum.PERSONAL.getValue();
	
	@DatabaseField
	private String userName = "";
	
	@DatabaseField
	private String displayName = "";
	
	@DatabaseField
	private String loginCode = "";
	
	@DatabaseField
	private String mobile = "";
	
	/**
	 * Stored as an int flag, with accessors named isRealMobile and setRealMobile; any int is
	 * accepted.
	 */
	@DatabaseField
	private int isRealMobile  = 0 ;
	
	@DatabaseField
	private int credentialType = CredentialTypeEnum.IDCARD.getCode();
	
	@DatabaseField
	private String credentialNo = "";
	
	/**
	 * Defaults to the Nothing code; the lastReadRealNameState column below is separate, and
	 * nothing here copies this state into it.
	 */
	@DatabaseField
	private int realNameState = RealNameStateEnum.Nothing.getCode();
	
	@DatabaseField
	private String email = "";
	
	@DatabaseField
	private int isRealEmail  = 0 ;
	
	/**
	 * Unlike the neighbouring state columns, this one has no enum default and starts at plain 0.
	 */
	@DatabaseField
	private int accountState  = 0 ;
	
	@DatabaseField
	private String photo = "";
	
	@DatabaseField
	private int isVip  = 0 ;
	
	@DatabaseField
	private int  realNamePassSourceType  = RealNamePassSourceTypeEnum.IDCARD.getCode();
	
	@DatabaseField
	private Date createTime  = null ;
	
	/**
	 * A primitive boolean, so it can never be null; its getter is isHasUserAccount.
	 */
	@DatabaseField
	private boolean hasUserAccount = false;
	
	@DatabaseField
	private String realNameImg1 = "";
	
	@DatabaseField
	private String realNameImg2 = "";
	
	@DatabaseField
	private String accountStateImg1 = "";
	
	@DatabaseField
	private String accountStateImg2 = "";
	
	/**
	 * The level id and level name are stored side by side, and nothing keeps the name in step when
	 * the id changes.
	 */
	@DatabaseField
	private long userLevelId  = 0 ;
	
	@DatabaseField
	private String userLevelName  = "" ;
	
	@DatabaseField
	private double orderPassRate = 0;
	
	/**
	 * The three score counters are plain ints starting at 0, with no method moving points between
	 * them or guarding against overflow.
	 */
	@DatabaseField
	private int availableScore  = 0 ;
	
	@DatabaseField
	private int growupScore  = 0 ;
	
	@DatabaseField
	private int expiredScore  = 0 ;
	
	@DatabaseField
	private int lastReadRealNameState  = 0 ;
	
	@DatabaseField
	private int lastReadAccountState  = 0 ;
	
	/**
	 * With no initializer this field is null, the same as createTime's explicit null, until a
	 * caller sets it.
	 */
	@DatabaseField
	private Date scoreConvertDate  ;

	public int getExpiredScore() {
		return expiredScore;
	}

	public void setExpiredScore(int expiredScore) {
		this.expiredScore = expiredScore;
	}

	public int getLastReadRealNameState() {
		return lastReadRealNameState;
	}

	public void setLastReadRealNameState(int lastReadRealNameState) {
		this.lastReadRealNameState = lastReadRealNameState;
	}

	public int getLastReadAccountState() {
		return lastReadAccountState;
	}

	public void setLastReadAccountState(int lastReadAccountState) {
		this.lastReadAccountState = lastReadAccountState;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Returns the stored int flag unchanged, not a boolean.
	 */
	public int isRealMobile() {
		return isRealMobile;
	}

	public void setRealMobile(int isRealMobile) {
		this.isRealMobile = isRealMobile;
	}

	public int getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(int credentialType) {
		this.credentialType = credentialType;
	}

	public String getCredentialNo() {
		return credentialNo;
	}

	public void setCredentialNo(String credentialNo) {
		this.credentialNo = credentialNo;
	}

	public int getRealNameState() {
		return realNameState;
	}

	public void setRealNameState(int realNameState) {
		this.realNameState = realNameState;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int isRealEmail() {
		return isRealEmail;
	}

	public void setRealEmail(int isRealEmail) {
		this.isRealEmail = isRealEmail;
	}

	public int getAccountState() {
		return accountState;
	}

	public void setAccountState(int accountState) {
		this.accountState = accountState;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Accessor pair for the isVip int column; as with the other flags, the value is returned and
	 * stored with no range check.
	 */
	public int isVip() {
		return isVip;
	}

	public void setVip(int isVip) {
		this.isVip = isVip;
	}

	public int getRealNamePassSourceType() {
		return realNamePassSourceType;
	}

	public void setRealNamePassSourceType(int realNamePassSourceType) {
		this.realNamePassSourceType = realNamePassSourceType;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isHasUserAccount() {
		return hasUserAccount;
	}

	public void setHasUserAccount(boolean hasUserAccount) {
		this.hasUserAccount = hasUserAccount;
	}

	public String getRealNameImg1() {
		return realNameImg1;
	}

	public void setRealNameImg1(String realNameImg1) {
		this.realNameImg1 = realNameImg1;
	}

	public String getRealNameImg2() {
		return realNameImg2;
	}

	public void setRealNameImg2(String realNameImg2) {
		this.realNameImg2 = realNameImg2;
	}

	public String getAccountStateImg1() {
		return accountStateImg1;
	}

	public void setAccountStateImg1(String accountStateImg1) {
		this.accountStateImg1 = accountStateImg1;
	}

	public String getAccountStateImg2() {
		return accountStateImg2;
	}

	public void setAccountStateImg2(String accountStateImg2) {
		this.accountStateImg2 = accountStateImg2;
	}

	public long getUserLevelId() {
		return userLevelId;
	}

	public void setUserLevelId(long userLevelId) {
		this.userLevelId = userLevelId;
	}

	public String getUserLevelName() {
		return userLevelName;
	}

	public void setUserLevelName(String userLevelName) {
		this.userLevelName = userLevelName;
	}

	public double getOrderPassRate() {
		return orderPassRate;
	}

	public void setOrderPassRate(double orderPassRate) {
		this.orderPassRate = orderPassRate;
	}

	public int getAvailableScore() {
		return availableScore;
	}

	public void setAvailableScore(int availableScore) {
		this.availableScore = availableScore;
	}

	public int getGrowupScore() {
		return growupScore;
	}

	public void setGrowupScore(int growupScore) {
		this.growupScore = growupScore;
	}

	/**
	 * May return null for users whose scoreConvertDate was never set.
	 */
	public Date getScoreConvertDate() {
		return scoreConvertDate;
	}

	public void setScoreConvertDate(Date scoreConvertDate) {
		this.scoreConvertDate = scoreConvertDate;
	}
	


}
