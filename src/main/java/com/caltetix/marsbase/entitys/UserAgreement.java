package com.caltetix.marsbase.entitys;

import java.io.Serializable;

/**
 * A card the user has paid with before (the cashier's userAgreementList): its quick-pay agreement
 * and the bank it belongs to.
 */
public class UserAgreement implements Serializable {
    private static final long serialVersionUID = 1L;

    private String agreementIdStr;
    private String bankDetailInfo;
    private String mobile;
    private int gateId;

    public String getAgreementIdStr() {
        return agreementIdStr;
    }

    public void setAgreementIdStr(String agreementIdStr) {
        this.agreementIdStr = agreementIdStr;
    }

    public String getBankDetailInfo() {
        return bankDetailInfo;
    }

    public void setBankDetailInfo(String bankDetailInfo) {
        this.bankDetailInfo = bankDetailInfo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getGateId() {
        return gateId;
    }

    public void setGateId(int gateId) {
        this.gateId = gateId;
    }
}
