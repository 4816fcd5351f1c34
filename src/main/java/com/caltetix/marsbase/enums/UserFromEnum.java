/*
 * Sources a user account came from, each with a power-of-two code and a description; from turns a
 * stored code back into a constant.
 */
package com.caltetix.marsbase.enums;

/**
 * 枚举用户的来源
 */
public enum UserFromEnum {
    CalteTix(1,"本站"),
    Sina(2,"新浪微博"),
    QQ(4,"QQ"),
    AliPay(8,"支付宝"),
    Partner(16,"合作商户");

    private int code;
    private String desc;

    UserFromEnum(int code, String desc) {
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
     * Unknown codes fall back to CalteTix rather than null.
     */
    public static UserFromEnum from(int code){
        for (UserFromEnum ufe : UserFromEnum.values()){
            if (ufe.code == code){
                return ufe;
            }
        }
        return UserFromEnum.CalteTix;
    }

    /**
     * Returns the decimal code as text, for example "16" for Partner.
     */
    public String getCodeStr(){
        return code + "";
    }

}
