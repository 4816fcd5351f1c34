/*
 * Stand-in for the app's own backend (which can't be had here): the new generation's sign-in
 * paths (activitys/login/*, views/SendCodeButton, mine/myInfo/BindPhone and UnbindPhone): SMS
 * codes, register, password and SMS sign-in, password reset, third-party sign-in, mobile binding.
 * Form POST in, {"code":0,"data":{..}} out.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONObject;

public class SignInPaths implements Paths {

    static final String REGISTER = "register";
    static final String NO_PASSWORD_LOGIN = "no-password-login";
    static final String FORGOT_PASSWORD = "forgot-password";
    static final String BIND_MOBILE = "bind-mobile";
    static final String UNBIND_MOBILE = "unbind-mobile";

    @Override
    public void register(StubServer s) {
        // SMS codes (param mobile)
        s.route("saturn/verify-code/register", r -> {
            String mobile = r.param("mobile");
            if (!Store.validMobile(mobile)) {
                return Reply.fail(Codes.BAD_MOBILE);
            }
            if (r.store.userByMobile(mobile) != null) {
                return Reply.fail(Codes.MOBILE_REGISTERED);
            }
            return send(r, mobile, REGISTER);
        });
        s.route("saturn/verify-code/no-password-login", r -> {
            String mobile = r.param("mobile");
            // an unknown mobile may sign in by SMS: the verification registers it
            return Store.validMobile(mobile) ? send(r, mobile, NO_PASSWORD_LOGIN) : Reply.fail(Codes.BAD_MOBILE);
        });
        s.route("saturn/verify-code/forgot-password", r -> {
            String mobile = r.param("mobile");
            if (!Store.validMobile(mobile)) {
                return Reply.fail(Codes.BAD_MOBILE);
            }
            if (r.store.userByMobile(mobile) == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            return send(r, mobile, FORGOT_PASSWORD);
        });
        s.route("app/{id}/verify-code/bind-mobile", r -> {
            User u = r.pathUser();
            String mobile = r.param("mobile");
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            if (!Store.validMobile(mobile)) {
                return Reply.fail(Codes.BAD_MOBILE);
            }
            User owner = r.store.userByMobile(mobile);
            if (owner != null && owner != u) {
                return Reply.fail(Codes.MOBILE_BOUND_ELSEWHERE);
            }
            return send(r, mobile, BIND_MOBILE);
        });
        s.route("saturn/{id}/verify-code/unbind-mobile", r -> {
            User u = r.pathUser();
            String mobile = r.param("mobile");
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            // the code goes to the user's own bound mobile only
            if (!u.hasMobile() || !u.mobile.equals(mobile)) {
                return Reply.fail(Codes.BAD_MOBILE);
            }
            return send(r, mobile, UNBIND_MOBILE);
        });

        // register: verifyCode, mobile, password
        s.route("saturn/register", r -> {
            String mobile = r.param("mobile");
            if (!Store.validMobile(mobile)) {
                return Reply.fail(Codes.BAD_MOBILE);
            }
            if (r.store.userByMobile(mobile) != null) {
                return Reply.fail(Codes.MOBILE_REGISTERED);
            }
            if (r.blank("password")) {
                return Reply.fail(Codes.ERROR_PASSWORD);
            }
            int c = r.store.checkCode(mobile, r.param("verifyCode"), REGISTER);
            if (c != Codes.SUCCESS) {
                return Reply.fail(c);
            }
            r.store.register(mobile, r.param("password"));
            return Reply.ok(null);
        });

        // password sign-in: loginCode, password -> data.userId
        Handler login = r -> {
            if (r.blank("password")) {
                return Reply.fail(Codes.ERROR_PASSWORD);
            }
            User u = r.store.userByLogin(r.param("loginCode"));
            return u == null ? Reply.fail(Codes.ACCOUNT_NOT_EXIST) : Reply.ok("userId", u.id);
        };
        s.route("login", login);
        s.route("saturn/login", login);

        // SMS sign-in, forgotten password, old-mobile check: verifyCode, mobile -> data.userId
        s.route("saturn/verify-code/doVerification", r -> {
            String mobile = r.param("mobile");
            if (!Store.validMobile(mobile)) {
                return Reply.fail(Codes.BAD_MOBILE);
            }
            Store.Sms sent = r.store.pending(mobile);
            int c = r.store.checkCode(mobile, r.param("verifyCode"), NO_PASSWORD_LOGIN, FORGOT_PASSWORD, UNBIND_MOBILE);
            if (c != Codes.SUCCESS) {
                return Reply.fail(c);
            }
            User u = r.store.userByMobile(mobile);
            if (u == null && sent != null && NO_PASSWORD_LOGIN.equals(sent.purpose)) {
                u = r.store.register(mobile, null);
            }
            return u == null ? Reply.fail(Codes.ACCOUNT_NOT_EXIST) : Reply.ok("userId", u.id);
        });

        // new password for the path's user: password
        s.route("saturn/{id}/password/reset", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            if (r.blank("password")) {
                return Reply.fail(Codes.ERROR_PASSWORD);
            }
            u.password = r.param("password");
            return Reply.ok(null);
        });

        // QQ / Weibo sign-in: nickName, userFromCode, outId, photo -> data.thirdPartyResult
        s.route("login/third-party", r -> {
            int from = r.intParam("userFromCode", 0);
            String outId = r.param("outId");
            if (outId == null || outId.isEmpty() || (from != User.FROM_QQ && from != User.FROM_SINA)) {
                return Reply.fail(Codes.LOGIN_FAIL);
            }
            User u = r.store.userByOutId(from, outId);
            if (u == null) {
                u = r.store.registerThirdParty(from, outId, r.param("nickName"), r.param("photo"));
            }
            JSONObject t = new JSONObject(true);
            t.put("bindMobile", u.hasMobile());
            t.put("userIdStr", u.idStr());
            // never null: the app stores it with value.toString()
            t.put("mobile", u.hasMobile() ? u.mobile : "");
            return Reply.ok("thirdPartyResult", t);
        });

        // bind (or change to) a mobile: verifyCode, mobile
        s.route("app/{id}/mobile/bind", r -> {
            User u = r.pathUser();
            String mobile = r.param("mobile");
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            if (!Store.validMobile(mobile)) {
                return Reply.fail(Codes.BAD_MOBILE);
            }
            User owner = r.store.userByMobile(mobile);
            if (owner != null && owner != u) {
                return Reply.fail(Codes.MOBILE_BOUND_ELSEWHERE);
            }
            int c = r.store.checkCode(mobile, r.param("verifyCode"), BIND_MOBILE);
            if (c != Codes.SUCCESS) {
                return Reply.fail(c);
            }
            if (!u.thirdParty() && u.loginCode != null && u.loginCode.equals(u.mobile)) {
                u.loginCode = mobile;
            }
            u.mobile = mobile;
            return Reply.ok(null);
        });
    }

    /**
     * The code is not texted here: Store.sendCode keeps it as the only pending code for this
     * mobile, replacing any earlier one, and prints it on standard output, whereas the real
     * backend sends it to the phone by SMS.
     */
    private static Reply send(Request r, String mobile, String purpose) {
        r.store.sendCode(mobile, purpose);
        return Reply.ok(null);
    }
}
