/*
 * Holds the typed account name and password and checks both before a password sign-in.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.utils.StringUtil;

/**
 * The login name and password typed on the password sign-in screen.
 */
public class UserAccount {
    private String loginAccount;
    private String password;

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The account is checked first, so when both values fail only the empty-account error is
     * thrown. The method returns normally only when StringUtil.isNullOrWhiteSpace rejects neither
     * value, and callers read the code and message from the CheckException.
     */
    public void checkPasswordLogin() throws CheckException {
        if (StringUtil.isNullOrWhiteSpace(loginAccount)) {
            throw new CheckException(CheckResultEnum.PASSWORD_LOGIN_ERROR_EMPTY_ACCOUNT_NAME.getCode(), CheckResultEnum.PASSWORD_LOGIN_ERROR_EMPTY_ACCOUNT_NAME.getMsg());
        }
        if (StringUtil.isNullOrWhiteSpace(password)) {
            throw new CheckException(CheckResultEnum.PASSWORD_LOGIN_ERROR_EMPTY_PASSWORD.getCode(), CheckResultEnum.PASSWORD_LOGIN_ERROR_EMPTY_PASSWORD.getMsg());
        }
    }
}
