/*
 * Carries three yes-or-no flags for real-name verification, a bound mobile number and a first
 * payment, each false until set, with no logic beyond get and set.
 */
package com.caltetix.marsbase.entitys;

public class NoviceActivity {


    private boolean realName = false;
    private boolean bindMobile = false;
    private boolean firstPay = false;


    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isFirstPay() {
        return firstPay;
    }

    public void setFirstPay(boolean firstPay) {
        this.firstPay = firstPay;
    }
}
