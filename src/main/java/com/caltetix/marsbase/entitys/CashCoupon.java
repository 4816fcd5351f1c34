/*
 * Plain value object for a cash coupon: id, a whole-number denomination, and the deadline and
 * comment kept as text exactly as given.
 */
package com.caltetix.marsbase.entitys;

/**
 * A cash coupon of the user's (userCouponList).
 */
public class CashCoupon {
    private long id;
    private int denomination;
    private String deadline;
    private String comment;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDenomination() {
        return denomination;
    }

    public void setDenomination(int denomination) {
        this.denomination = denomination;
    }

    /**
     * Denomination as decimal text, e.g. 50 gives "50"; no currency sign or unit is added.
     */
    public String getDenominationStr() {
        return String.valueOf(denomination);
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
