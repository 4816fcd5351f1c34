/*
 * Carries a renter's T0 and T1 service-fee rates, an earnest rate, a discount for each, a risk
 * value, a VIP flag and the user's level. The string helpers render rates and discounts as
 * percentages through one shared formatter; discounts start at 1, so unset they show as 100%.
 * Level is kept twice, as the stored isNormalUserLevel flag and as levelId, which isNormalLevel
 * compares with LevelEnum.LEVEL_NORMAL; the two are set independently and nothing here keeps them
 * in step.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.LevelEnum;

import java.text.NumberFormat;

public class RentHandleMoneyRateAndEarnestRate {

	private double riskValue;
	private double handleMoneyRateT1;
	private	double handleMoneyRateT0;
	private double earnestRate;
	private boolean renterIsVip;	
	private double handleMoneyRateT1Discount = 1;
	private	double handleMoneyRateT0Discount = 1;
	private double earnestRateDiscount = 1;
	private String levelName = "";
	/**
	 * Starts true and changes only through setIsNormalUserLevel.
	 */
	private boolean isNormalUserLevel = true;
	private long levelId = 0;
	
	
	
	public double getRiskValue() {
		return riskValue;
	}

	public void setRiskValue(double riskValue) {
		this.riskValue = riskValue;
	}

	public double getHandleMoneyRateT1() {
		return handleMoneyRateT1;
	}

	public void setHandleMoneyRateT1(double handleMoneyRateT1) {
		this.handleMoneyRateT1 = handleMoneyRateT1;
	}

	public double getHandleMoneyRateT0() {
		return handleMoneyRateT0;
	}

	public void setHandleMoneyRateT0(double handleMoneyRateT0) {
		this.handleMoneyRateT0 = handleMoneyRateT0;
	}

	public double getEarnestRate() {
		return earnestRate;
	}

	public void setEarnestRate(double earnestRate) {
		this.earnestRate = earnestRate;
	}

	public boolean isRenterIsVip() {
		return renterIsVip;
	}

	public void setRenterIsVip(boolean renterIsVip) {
		this.renterIsVip = renterIsVip;
	}

	public double getHandleMoneyRateT1Discount() {
		return handleMoneyRateT1Discount;
	}

	public void setHandleMoneyRateT1Discount(double handleMoneyRateT1Discount) {
		this.handleMoneyRateT1Discount = handleMoneyRateT1Discount;
	}

	public double getHandleMoneyRateT0Discount() {
		return handleMoneyRateT0Discount;
	}

	public void setHandleMoneyRateT0Discount(double handleMoneyRateT0Discount) {
		this.handleMoneyRateT0Discount = handleMoneyRateT0Discount;
	}

	public double getEarnestRateDiscount() {
		return earnestRateDiscount;
	}

	public void setEarnestRateDiscount(double earnestRateDiscount) {
		this.earnestRateDiscount = earnestRateDiscount;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public boolean isNormalUserLevel() {
		return isNormalUserLevel;
	}

	public void setIsNormalUserLevel(boolean isNormalUserLevel) {
		this.isNormalUserLevel = isNormalUserLevel;
	}
	
	public long getLevelId() {
		return levelId;
	}
	
	public void setLevelId(long levelId) {
		this.levelId = levelId;
	}

	public String getT0RateStr() {
		return getRateStr(handleMoneyRateT0);
	}

	public String getT1RateStr() {
		return getRateStr(handleMoneyRateT1);

	}

	public String getT0DiscountStr() {
		return getRateStr(handleMoneyRateT0Discount);
	}

	public String getT1DiscountStr() {
		return getRateStr(handleMoneyRateT1Discount);

	}

	/**
	 * A new percent formatter per call multiplies by 100 and keeps at most two decimals in the
	 * default locale: 0.006 gives "0.6%", 0.0125 gives "1.25%" and a discount of 1 gives "100%".
	 */
	private String getRateStr(double num) {
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMaximumFractionDigits(2);
		return nf.format(num);
	
	}
	
	public boolean isNormalLevel(){
		return levelId ==  LevelEnum.LEVEL_NORMAL.getCode();
	}
	
	/**
	 * Both level-name helpers append the same service-fee suffix to levelName, so the T0 and T1
	 * labels are identical.
	 */
	public String getT0LevelNameStr(){
		return levelName +"服务费";
	}
	
	public String getT1LevelNameStr(){
		return levelName + "服务费";
	}
	
	


}
