/*
 * Enumerates image categories, each with an integer code and display text. A category can be
 * resolved from its code or from its constant name, and both lookups return null when nothing
 * matches, unlike most enums in this package.
 */
package com.caltetix.marsbase.enums;

public enum ImgCategoryEnum {

    /**
     * 房产证照片
     */
    HouseCertificate(1, "房产证照片"),

    /**
     * 房东身份证照片
     */
    LandlordCredentialNo(2, "房东身份证照片"),

    /**
     * 租房合同照片
     */
    RentContract(4, "租房合同照片"),

    /**
     * 需上传的租房合同照片
     */
    NeedUploadRentContract(5, "需上传的租房合同照片"),

    /**
     * 本人身份证照片正面
     */
    SelfCredentialNo1(8, "本人身份证照片正面"),

    /**
     * 本人身份证照片反面
     */
    SelfCredentialNo2(9, "本人身份证照片反面"),

    /**
     * 账单类型照片
     */
    @Deprecated
    RentBill(16, "账单类型照片"),

    /**
     * 中介公司照片
     */
    @Deprecated
    MediumCompany(32, "中介公司照片"),

    /**
     * 个人照片
     */
    PersonalPhoto(64, "个人头像"),

    /**
     * 公司营业执照
     */
    BusinessLicense(128, "公司营业执照"),

    /**
     * 公司税务登记证
     */
    TaxRegistrationCertificate(256, "公司税务登记证"),

    /**
     * 帐号所有人认证照片(头部照片)
     */
    AccountCredentialNo1(258, "帐号所有人认证照片(头部照片)"),

    /**
     * 帐号所有人认证照片(上半身照片)
     */
    AccountCredentialNo2(259, "帐号所有人认证照片(上半身照片)"),

    /**
     * 用户其它类型照片
     */
    UserOther(260, "用户其它类型照片"),
    
    /**
     * 资格认证照片1
     */
    Qualifications1(261, "资格认证照片1"),
    /**
     * 资格认证照片2
     */
    Qualifications2(262, "资格认证照片2"),
    /**
     * 资格认证照片3
     */
    Qualifications3(263, "资格认证照片3"),

    /**
     * 租房配套
     */
    RentHouseSupporting(300, "租房配套"),

    /**
     * 其他
     */
    Other(1024, "其他"),
    ;

    /**
     * Codes are final and unique but not all powers of two (5, 9, 258–263, 300), so the lookups
     * compare them only by equality.
     */
    private final int code;
    private final String desc;

    ImgCategoryEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }

    /**
     * Needs an exact code match. For example, 4 gives RentContract, while 3 matches nothing and
     * returns null.
     */
    public static ImgCategoryEnum fromCode(int input) {
        for (ImgCategoryEnum imgCategory : ImgCategoryEnum.values()) {
            if (imgCategory.code == input) {
                return imgCategory;
            }
        }
        return null;
    }

    /**
     * Compares against name(), not desc, ignoring case. "rentcontract" gives RentContract, the
     * display text gives null, and null input also gives null because equalsIgnoreCase(null) is
     * false.
     */
    public static ImgCategoryEnum fromDesc(String desc) {
        for (ImgCategoryEnum imgCategory : ImgCategoryEnum.values()) {
            if (imgCategory.name().equalsIgnoreCase(desc)) {
                return imgCategory;
            }
        }
        return null;
    }


}
