/*
 * Describes one payment made toward an order: its channel, amount and arrival time, starting empty
 * or 0.0; TradingStatus keeps a list of these.
 */
package com.caltetix.marsbase.entitys;

public class OrderPaymentBrief {

	private String channelName="";
	private Double amountMoney=0.0;
	private String arrivalTime="";
	
	

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public Double getAmountMoney() {
		return amountMoney;
	}

	public void setAmountMoney(Double amountMoney) {
		this.amountMoney = amountMoney;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	/**
	 * An amount of 1200.0 shows as "1200.0元".
	 */
	public String getAmountMoneyStr(){
		return amountMoney + "元";
	}	
	
	
}
