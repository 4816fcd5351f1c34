/*
 * Holds one invitation code, its use type and two integer values, defaulting to an empty code, the
 * INTEGRAL use type's code and zeros; plain accessors plus two text helpers.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.UseTypeEnum;

public class MyInvitationCode {

	private String code = "";
	private int	useType = UseTypeEnum.INTEGRAL.getCode();
	private int	getValue = 0;        //赠送价值—>获得价值
	private int	giveValue = 0;       //获取积分—>给出价值


	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getUseType() {
		return useType;
	}

	public void setUseType(int useType) {
		this.useType = useType;
	}

	public int getGetValue() {return getValue;}

	public void setGetValue(int	getValue) {this.getValue = getValue;}

	public int getGiveValue() {return giveValue;}

	public void setGiveValue(int	giveValue) {
		this.giveValue = giveValue;
	}

	/**
	 * Both text helpers append to an empty string, so a giveValue of 50 becomes "50".
	 */
	public String getGiveValueStr(){ return  giveValue +"";}

	public String getGetValueStr(){ return getValue +"";}


}
