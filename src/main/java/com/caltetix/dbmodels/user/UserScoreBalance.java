/*
 * ORMLite row for one change to a user's score. The database makes its own key, while balanceId,
 * the user, the score type, the change and the resulting scores are plain columns.
 */
package com.caltetix.dbmodels.user;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * 积分收支记录: one change of a user's score.
 */
public class UserScoreBalance {
	/**
	 * generatedId makes the database assign this key when the row is inserted, so the value is 0
	 * until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Only an ordinary column: nothing here makes it unique, so the same balanceId saved twice
	 * gives two rows.
	 */
	@DatabaseField
	private long balanceId = 0;

	@DatabaseField
	private long userId = 0;

	/**
	 * UserScoreValueTypeEnum value: the score the change counts for
	 */
	@DatabaseField
	private int scoreValueType = 0;

	@DatabaseField
	private int operateType = 0;

	/**
	 * 变动积分
	 */
	@DatabaseField
	private int amountScore = 0;

	/**
	 * availableScore, growingScore and totalScore are separate columns; nothing in this class
	 * computes one from the others, so each must be set itself.
	 */
	@DatabaseField
	private int availableScore = 0;

	@DatabaseField
	private int growingScore = 0;

	@DatabaseField
	private int totalScore = 0;

	@DatabaseField
	private String comment = "";

	@DatabaseField
	private Date createTime = null;

	public long getBalanceId() {
		return balanceId;
	}

	public void setBalanceId(long balanceId) {
		this.balanceId = balanceId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setScoreValueType(int scoreValueType) {
		this.scoreValueType = scoreValueType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public int getAmountScore() {
		return amountScore;
	}

	public void setAmountScore(int amountScore) {
		this.amountScore = amountScore;
	}

	public void setAvailableScore(int availableScore) {
		this.availableScore = availableScore;
	}

	public void setGrowingScore(int growingScore) {
		this.growingScore = growingScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
