/*
 * Stand-in for the quick-pay SDK's UmpPayInfoBean (the SDK can't be had): the card holder's
 * details handed to DallanexQuickPay.requestPayWithBind. The stand-in takes no money and reads
 * none of them.
 */
package com.dallanex.quickpay;

public class UmpPayInfoBean {

    private String cardHolder;
    private String identityCode;
    private String editFlag;

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public void setEditFlag(String editFlag) {
        this.editFlag = editFlag;
    }
}
