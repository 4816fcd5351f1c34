/*
 * Stand-in for the app's own backend (which can't be had here): the old generation's sign-in paths
 * (activity/login/*): password and QQ/Weibo sign-in, mobile check, SMS codes, register, forgotten
 * password. Multipart POST in, {"code":1,"msg":..,"data":..} out; sign-in sets the wap cookie, an
 * SMS sets the PYCKET_ID cookie, and later requests carry both back.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONObject;

public class OldSignInPaths implements Paths {

    static final String BAD_MOBILE = "手机号码格式不正确";
    static final String REGISTERED = "该手机号已注册";
    static final String NO_ACCOUNT = "账号不存在";

    @Override
    public void register(StubServer s) {
        // loginCode, password -> userPersonal, bankList; Set-Cookie wap
        s.route("dologin.htm", r -> {
            if (r.blank("password")) {
                return Reply.oldFail("请输入密码");
            }
            User u = r.store.userByLogin(r.param("loginCode"));
            return u == null ? Reply.oldFail(NO_ACCOUNT) : signedIn(r, u, null);
        });

        // openId, userFrom, name, photo -> isThirdRegiste, userPersonal, bankList; Set-Cookie wap
        s.route("dothirdlogin.htm", r -> {
            int from = r.intParam("userFrom", 0);
            String openId = r.param("openId");
            if (openId == null || openId.isEmpty() || (from != User.FROM_QQ && from != User.FROM_SINA)) {
                return Reply.oldFail("第三方登录失败");
            }
            User u = r.store.userByOutId(from, openId);
            boolean created = u == null;
            if (created) {
                u = r.store.registerThirdParty(from, openId, r.param("name"), r.param("photo"));
            }
            return signedIn(r, u, created ? "true" : "false");
        });

        // mobile: is it free to register?
        s.route("checkphone.htm", r -> {
            String mobile = r.param("mobile");
            if (!Store.validMobile(mobile)) {
                return Reply.oldFail(BAD_MOBILE);
            }
            return r.store.userByMobile(mobile) != null ? Reply.oldFail(REGISTERED) : Reply.oldOk(null);
        });

        // mobile [, uniqueMobile=True | excludeSelfLoginCode=True]; Set-Cookie PYCKET_ID
        s.route("sendsmsvc.htm", r -> {
            String mobile = r.param("mobile");
            if (!Store.validMobile(mobile)) {
                return Reply.oldFail(BAD_MOBILE);
            }
            User owner = r.store.userByMobile(mobile);
            if ("true".equalsIgnoreCase(r.param("uniqueMobile")) && owner != null) {
                return Reply.oldFail(REGISTERED);
            }
            if ("true".equalsIgnoreCase(r.param("excludeSelfLoginCode")) && owner != null && owner != r.signedIn()) {
                return Reply.oldFail("该手机号已被其他账号绑定");
            }
            return sendCode(r, mobile, null);
        });

        // mobile, verifyCode, password -> userPersonal, bankList; Set-Cookie wap
        s.route("regist/douserregist.htm", r -> {
            String mobile = r.param("mobile");
            if (!Store.validMobile(mobile)) {
                return Reply.oldFail(BAD_MOBILE);
            }
            if (r.store.userByMobile(mobile) != null) {
                return Reply.oldFail(REGISTERED);
            }
            if (r.blank("password")) {
                return Reply.oldFail("请输入密码");
            }
            String bad = checkCode(r, mobile);
            if (bad != null) {
                return Reply.oldFail(bad);
            }
            return signedIn(r, r.store.register(mobile, r.param("password")), null);
        });

        // forgotten password, step 1: loginCode -> data.mobile; the code is sent to that mobile
        s.route("regist/verifygetpwdlogincode.htm", r -> {
            User u = r.store.userByLogin(r.param("loginCode"));
            if (u == null) {
                return Reply.oldFail(NO_ACCOUNT);
            }
            if (!u.hasMobile()) {
                return Reply.oldFail("该账号未绑定手机，请联系客服");
            }
            JSONObject d = new JSONObject(true);
            d.put("mobile", u.mobile);
            return sendCode(r, u.mobile, d);
        });

        // step 2: loginCode, mobile, verifyCode -> data.sign, data.mobile
        s.route("regist/verifygetpwdsmsvc.htm", r -> {
            User u = r.store.userByLogin(r.param("loginCode"));
            String mobile = r.param("mobile");
            if (u == null) {
                return Reply.oldFail(NO_ACCOUNT);
            }
            if (mobile == null || !mobile.equals(u.mobile)) {
                return Reply.oldFail("手机号与账号不符");
            }
            String bad = checkCode(r, mobile);
            if (bad != null) {
                return Reply.oldFail(bad);
            }
            JSONObject d = new JSONObject(true);
            d.put("sign", r.store.newSign(u));
            d.put("mobile", mobile);
            return Reply.oldOk(d);
        });

        // step 3: sign, loginCode, mobile, password
        s.route("regist/dogetpwdmodifypwd.htm", r -> {
            User u = r.store.userByLogin(r.param("loginCode"));
            if (r.blank("password")) {
                return Reply.oldFail("请输入密码");
            }
            User signed = r.store.takeSign(r.param("sign"));
            if (u == null || signed != u || !String.valueOf(u.mobile).equals(r.param("mobile"))) {
                return Reply.oldFail("验证已失效，请重新获取验证码");
            }
            u.password = r.param("password");
            return Reply.oldOk(null);
        });
    }

    /** A new wap session for this user: data {[isThirdRegiste], userPersonal, bankList}. */
    static Reply signedIn(Request r, User u, String isThirdRegiste) {
        JSONObject d = new JSONObject(true);
        if (isThirdRegiste != null) {
            d.put("isThirdRegiste", isThirdRegiste);
        }
        d.put("userPersonal", u.userPersonal());
        d.put("bankList", r.store.banks());
        return Reply.oldOk(d).cookie("wap", r.store.newSession(u));
    }

    /** Sends a code (printed) and opens its PYCKET_ID session. */
    static Reply sendCode(Request r, String mobile, Object data) {
        r.store.sendCode(mobile, "old-sms");
        return Reply.oldOk(data).cookie("PYCKET_ID", r.store.smsSession(mobile));
    }

    /**
     * Checks verifyCode against the last code sent to this mobile (or, with no mobile, to the
     * PYCKET_ID session's mobile); null = good, else the message. A PYCKET_ID for another mobile is
     * stale, not wrong: GetPwd1 never stores the cookie its own send sets.
     */
    static String checkCode(Request r, String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            mobile = r.store.smsSessionMobile(r.cookie("PYCKET_ID"));
        }
        int c = r.store.checkCode(mobile, r.param("verifyCode"));
        return c == Codes.SUCCESS ? null : c == Codes.NO_CODE_SENT ? "请先获取验证码" : "验证码错误";
    }
}
