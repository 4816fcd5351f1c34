/*
 * Maps order status codes, powers of two from 1 to 32, to a short English detail key and display
 * text.
 */
package com.caltetix.marsbase.enums;

public enum OrderStatusEnum {
    AWAIT(1, "await", "等待付款"),
    AUDITING(2, "auditing", "等待客服确认中"),
    SUCCESS(4, "success", "确认通过"),
    FAILURE(8, "failure", "订单不通过"),
    USER_CANCEL(16, "user-cancel", "用户取消"),
    SYSTEM_CANCEL(32, "system-cancel", "系统取消")
    ;

    private int code;
    private String desc;
    private String detail;

    /**
     * The parameter order is code, detail, desc, so in AWAIT(1, "await", ...) the English word
     * goes to detail and the third argument goes to desc. Swapping them would change what getDesc
     * returns.
     */
    OrderStatusEnum(int code, String detail, String desc) {
        this.code = code;
        this.desc = desc;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Unknown codes return AWAIT's desc.
     */
    public static String getDescFrom(int code) {
        for (OrderStatusEnum item : OrderStatusEnum.values()) {
            if (item.getCode() == code) {
                return item.getDesc();
            }
        }
        return AWAIT.getDesc();
    }
}
