/*
 * Stand-in for the app's own backend (which can't be had here): the old generation's account paths
 * (activity/login/Active*, PayRemindSetting, activity/account/*): activation of partner (51) and
 * Alipay accounts, the rent reminder, password change, binding and rebinding a mobile, the head
 * photo, real-name and account-owner verification, and the score list. Every path but activation
 * answers for the user of the wap cookie.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OldAccountPaths implements Paths {

    /** UserFromEnum: accounts made by a partner site (51) or by Alipay, waiting to be activated here. */
    public static final int FROM_ALIPAY = 8;
    public static final int FROM_PARTNER = 16;

    /** ImgCategoryEnum codes of the verification photos. */
    static final int SELF_CREDENTIAL_1 = 8;
    static final int SELF_CREDENTIAL_2 = 9;
    static final int ACCOUNT_CREDENTIAL_1 = 258;
    static final int ACCOUNT_CREDENTIAL_2 = 259;

    @Override
    public void register(StubServer s) {
        activation(s, "regist/verifym51activate.htm", "regist/dom51activate.htm", FROM_PARTNER);
        activation(s, "regist/verifyalipayactivate.htm", "regist/doalipayactivate.htm", FROM_ALIPAY);

        // type, alertDate "yyyy-MM-dd 00:00:00", mobile: the rent reminder
        s.route("regist/dosetalertdate.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            if (!Store.validMobile(r.param("mobile"))) {
                return Reply.oldFail(OldSignInPaths.BAD_MOBILE);
            }
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.param("alertDate"));
                OldAccounts.of(r.store).setAlert(u, r.intParam("type", 1), date, r.param("mobile"));
            } catch (ParseException | NullPointerException e) {
                return Reply.oldFail("请选择提醒日期");
            }
            return Reply.oldOk(null);
        });

        // oldPwd, newPwd (RSA hex, never readable here)
        s.route("account/domodifypwd.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            if (r.blank("oldPwd") || r.blank("newPwd")) {
                return Reply.oldFail("请输入密码");
            }
            u.password = r.param("newPwd");
            return Reply.oldOk(null);
        });

        // mobile, verifyCode: a first mobile for this account
        s.route("account/dobindmobile.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            String mobile = r.param("mobile");
            String bad = freeMobile(r, u, mobile);
            if (bad == null) {
                bad = OldSignInPaths.checkCode(r, mobile);
            }
            if (bad != null) {
                return Reply.oldFail(bad);
            }
            u.mobile = mobile;
            return Reply.oldOk(null);
        });

        // mobile, verifyCode: the account's own mobile -> data = sign for the rebind
        s.route("account/verifyrebindoldmobile.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            String mobile = r.param("mobile");
            if (!u.hasMobile() || !u.mobile.equals(mobile)) {
                return Reply.oldFail("手机号与账号不符");
            }
            String bad = OldSignInPaths.checkCode(r, mobile);
            return bad != null ? Reply.oldFail(bad) : Reply.oldOk(r.store.newSign(u));
        });

        // mobile, verifyCode, sign, oldMobile: the new mobile replaces the verified one
        s.route("account/dorebindmobile.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            String mobile = r.param("mobile");
            String bad = freeMobile(r, u, mobile);
            if (bad == null) {
                bad = OldSignInPaths.checkCode(r, mobile);
            }
            if (bad != null) {
                return Reply.oldFail(bad);
            }
            if (r.store.takeSign(r.param("sign")) != u || !u.hasMobile() || !u.mobile.equals(r.param("oldMobile"))) {
                return Reply.oldFail("验证已失效，请重新验证原手机");
            }
            if (u.mobile.equals(u.loginCode)) {
                u.loginCode = mobile;
            }
            u.mobile = mobile;
            return Reply.oldOk(null);
        });

        // userId, userPhoto (the address of an uploaded image) -> data.userPhoto
        s.route("account/setuserphoto.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            if (!u.idStr().equals(r.param("userId")) || r.blank("userPhoto")) {
                return Reply.oldFail("设置头像失败");
            }
            u.photo = r.param("userPhoto");
            JSONObject d = new JSONObject(true);
            d.put("userPhoto", u.photo);
            return Reply.oldOk(d);
        });

        // userName, credentialType, credentialNo; the two ID photos uploaded before
        s.route("account/submitrealname.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            String bad = identity(r, u.realNameState);
            String[] photos = photos(r, u, SELF_CREDENTIAL_1, SELF_CREDENTIAL_2);
            if (bad == null && photos == null) {
                bad = "请先上传身份照片，再提交认证";
            }
            if (bad != null) {
                return Reply.oldFail(bad);
            }
            u.name = r.param("userName");
            u.credentialType = r.intParam("credentialType", u.credentialType);
            u.credentialNo = r.param("credentialNo");
            u.realNameImg1 = photos[0];
            u.realNameImg2 = photos[1];
            u.realNameState = User.CERT_AUDITING;
            u.realNameTime = new Date();
            return Reply.oldOk(null);
        });

        // userName, credentialNo; the two account-owner photos uploaded before
        s.route("account/submitaccountstate.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            String bad = identity(r, u.accountState);
            String[] photos = photos(r, u, ACCOUNT_CREDENTIAL_1, ACCOUNT_CREDENTIAL_2);
            if (bad == null && photos == null) {
                bad = "请上传所有人认证照片";
            }
            if (bad != null) {
                return Reply.oldFail(bad);
            }
            u.name = r.param("userName");
            u.credentialNo = r.param("credentialNo");
            u.accountStateImg1 = photos[0];
            u.accountStateImg2 = photos[1];
            u.accountState = User.CERT_AUDITING;
            u.accountStateTime = new Date();
            return Reply.oldOk(null);
        });

        // beginId: the entries after the newest one the app holds -> data.balanceList, userPersonal
        s.route("account/getuserscorebalancelist.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            long beginId;
            try {
                beginId = Long.parseLong(r.param("beginId"));
            } catch (RuntimeException e) {
                beginId = 0;
            }
            JSONObject d = new JSONObject(true);
            d.put("balanceList", OldAccounts.of(r.store).balances(u, beginId));
            d.put("userPersonal", u.userPersonal());
            return Reply.oldOk(d);
        });
    }

    /**
     * A partner or Alipay account, known by its mobile, gets an SMS code (verify path) and then
     * its password here (do path), after which it signs in as an account of this site.
     */
    private static void activation(StubServer s, String verifyPath, String doPath, int from) {
        s.route(verifyPath, r -> {
            String mobile = r.param("mobile");
            String bad = awaiting(r, mobile, from);
            return bad != null ? Reply.oldFail(bad) : OldSignInPaths.sendCode(r, mobile, null);
        });
        s.route(doPath, r -> {
            String mobile = r.param("mobile");
            String bad = awaiting(r, mobile, from);
            if (bad == null && r.blank("password")) {
                bad = "请输入密码";
            }
            if (bad == null) {
                bad = OldSignInPaths.checkCode(r, mobile);
            }
            if (bad != null) {
                return Reply.oldFail(bad);
            }
            User u = r.store.userByMobile(mobile);
            u.userFrom = User.FROM_SITE;
            u.loginCode = mobile;
            u.password = r.param("password");
            return Reply.oldOk(null);
        });
    }

    /** Null when this mobile belongs to an account of that source still waiting; else the message. */
    private static String awaiting(Request r, String mobile, int from) {
        if (!Store.validMobile(mobile)) {
            return OldSignInPaths.BAD_MOBILE;
        }
        User u = r.store.userByMobile(mobile);
        if (u == null || (u.userFrom != from && u.userFrom != User.FROM_SITE)) {
            return "该手机号没有待激活的账号";
        }
        return u.userFrom == User.FROM_SITE ? "该账号已激活，请直接登录" : null;
    }

    /** Null when the mobile is well formed and no other account holds it; else the message. */
    private static String freeMobile(Request r, User u, String mobile) {
        if (!Store.validMobile(mobile)) {
            return OldSignInPaths.BAD_MOBILE;
        }
        User owner = r.store.userByMobile(mobile);
        return owner != null && owner != u ? "该手机号已被其他账号绑定" : null;
    }

    /** Null when a name and an ID number came and nothing is under audit or passed; else the message. */
    private static String identity(Request r, int state) {
        if (state == User.CERT_AUDITING || state == User.CERT_SUCCESS) {
            return "认证已提交，请勿重复提交";
        }
        if (r.blank("userName")) {
            return "请输入您的姓名";
        }
        return r.blank("credentialNo") ? "请输入正确的身份号码" : null;
    }

    /** The addresses (as the app shows them) of the last photo of each category, or null if one is missing. */
    private static String[] photos(Request r, User u, int category1, int category2) {
        List<Store.Image> first = r.store.images(u.idStr(), category1);
        List<Store.Image> second = r.store.images(u.idStr(), category2);
        if (first.isEmpty() || second.isEmpty()) {
            return null;
        }
        Store.Image a = first.get(first.size() - 1);
        Store.Image b = second.get(second.size() - 1);
        return new String[] {r.base() + a.dir() + "n_" + a.fileName, r.base() + b.dir() + "n_" + b.fileName};
    }
}
