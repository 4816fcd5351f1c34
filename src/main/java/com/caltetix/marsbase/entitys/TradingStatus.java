/*
 * Tracks an order's payment progress for display: the payments made so far, an order status code,
 * a capital status code and three timestamps. The constructor starts with an empty payment list,
 * the AWAIT order status and the WAITING capital status, while the timestamps stay null until set.
 * The boolean helpers combine the list's emptiness with the two codes, many through at-or-above
 * comparisons, so they depend on the numeric order of OrderStatusEnum and PayStatusEnum codes; two
 * further methods turn the state into timeline text.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.ArrivalTypeEnum;
import com.caltetix.marsbase.enums.OrderStatusEnum;
import com.caltetix.marsbase.enums.PayStatusEnum;

import java.util.ArrayList;
import java.util.List;

public class TradingStatus {

	private List<OrderPaymentBrief> orderPaymentBriefList;
	private int orderStatus;
	private int captialStatus;
	private String createTime;
	private String payedTime;
	private String payoutTime;

	public TradingStatus() {
		orderPaymentBriefList = new ArrayList<>();
		orderStatus = OrderStatusEnum.AWAIT.getCode();
		captialStatus = PayStatusEnum.WAITING.getCode();

	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getCaptialStatus() {
		return captialStatus;
	}

	public void setCaptialStatus(int captialStatus) {
		this.captialStatus = captialStatus;
	}

	public List<OrderPaymentBrief> getOrderPaymentBriefList() {
		return orderPaymentBriefList;
	}

	public void setOrderPaymentBriefList(List<OrderPaymentBrief> orderPaymentBriefList) {
		this.orderPaymentBriefList = orderPaymentBriefList;
	}

	public boolean orderStatusIsAwait() {
		return orderStatus == OrderStatusEnum.AWAIT.getCode();
	}

	public String getPayoutTime() {
		return payoutTime;
	}

	public void setPayoutTime(String payoutTime) {
		this.payoutTime = payoutTime;
	}

	public String getPayedTime() {
		return payedTime;
	}

	public void setPayedTime(String payedTime) {
		this.payedTime = payedTime;
	}

	/**
	 * True only with at least one payment recorded and capital still CHARGED; notPaid needs an
	 * empty list with WAITING, so both can be false at once.
	 */
	public boolean hasPaid() {
		return !orderPaymentBriefList.isEmpty() && isNotFinishPay();
	}

	public boolean notPaid() {
		return orderPaymentBriefList.isEmpty() && captialStatus == PayStatusEnum.WAITING.getCode();
	}

	public boolean isUserCancelOrder() {
		return orderStatus == OrderStatusEnum.USER_CANCEL.getCode();
	}

	public boolean isSystemCancelOrder() {
		return orderStatus == OrderStatusEnum.SYSTEM_CANCEL.getCode();
	}

	/**
	 * Any order code at or above USER_CANCEL's counts as cancelled.
	 */
	public boolean isCancelOrder() {
		return orderStatus >= OrderStatusEnum.USER_CANCEL.getCode();
	}

	public boolean isNotFinishPay() {
		return captialStatus == PayStatusEnum.CHARGED.getCode();
	}

	public boolean isPaidAndCancelOrder() {
		return isCancelOrder() && hasPaid();
	}

	public boolean finishPayAndCancel() {
		return isCancelOrder() && isFinishPay();
	}

	private boolean isFinishPay() {
		return captialStatus >= PayStatusEnum.PAID.getCode();
	}

	public boolean isWithdrawing() {
		return captialStatus >= PayStatusEnum.WITHDRAWING.getCode();
	}

	public boolean isWithdrawed() {
		return captialStatus == PayStatusEnum.WITHDRAWED.getCode();
	}

	public boolean isAuditing() {
		return orderStatus >= OrderStatusEnum.AUDITING.getCode() && isFinishPay();
	}

	public boolean isSuccess() {
		return orderStatus == OrderStatusEnum.SUCCESS.getCode() && isFinishPay();
	}

	public boolean isFailed() {
		return orderStatus == OrderStatusEnum.FAILURE.getCode() && isFinishPay();
	}

	public boolean isAccounted() {
		return captialStatus == PayStatusEnum.ACCOUNTED.getCode();
	}

	public boolean isFinishOrder() {
		return captialStatus == PayStatusEnum.WITHDRAWED.getCode() || captialStatus == PayStatusEnum.ACCOUNTED.getCode();
	}

	/**
	 * Shows payoutTime once the order is finished and payoutTime is non-empty; otherwise estimates
	 * by arrival type: one working day for TODAY, one to two for NEXT_DAY, five for any other
	 * code. isEmpty is reached only for a finished order, so payoutTime must be set, not null, by
	 * then.
	 */
	public String getFinishTimeDescBy(int arriveType) {
		return isFinishOrder() && !payoutTime.isEmpty() ? payoutTime
				: isTodayArrive(arriveType) ? "预计1个工作日内完成"
						: isNextDayArrive(arriveType) ? "预计1-2个工作日内完成" : "预计5个工作日内完成";
	}

	private boolean isNextDayArrive(int arriveType) {
		return arriveType == ArrivalTypeEnum.NEXT_DAY.getCode();
	}

	private boolean isTodayArrive(int arriveType) {
		return arriveType == ArrivalTypeEnum.TODAY.getCode();
	}

	/**
	 * Uses the arrival time of the last payment in the list, or an empty string when the list is
	 * empty.
	 */
	public String getPayedTimeContent() {
		return orderPaymentBriefList.isEmpty() ? ""
				: orderPaymentBriefList.get(orderPaymentBriefList.size() - 1).getArrivalTime();
	}

}
