/*
 * Maps plan states to the codes 0, 1, 2, 4, 6, 8, 16, 32 and 64, each with display text.
 */
package com.caltetix.marsbase.enums;

/**
 * 状态
 */
public enum PlanStateEnum {
    DELETED(0, "删除"),
    UNPAID(1, "未付"),
    PAID(2, "付款完成"),
    AUDITING(4, "客服确认"),
    FAILURE(6, "审核失败"),
    SUCCESS(8, "审核成功"),
    WITHDRAWING(16, "退款中"),
    WITHDRAWED(32, "已退款"),
    COMPLETE(64, "完成");

    private int code;
    private String desc;

    PlanStateEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * This is an instance method, so it needs a constant as receiver, as in
     * PlanStateEnum.PAID.getDescFrom(4). The receiver does not affect the result, and unknown
     * codes return PAID's desc rather than DELETED's.
     */
    public String getDescFrom(int planState) {
        for (PlanStateEnum item : PlanStateEnum.values()) {
            if (item.getCode() == planState) {
                return item.getDesc();
            }
        }
        return PAID.getDesc();
    }
}
