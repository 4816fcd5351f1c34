/*
 * Stand-in for the app's own backend (which can't be had here): the new generation's "me" paths
 * (activitys/mine/*): the user's brief and detail, daily sign-in, nickname, email, real-name and
 * account-owner verification, coupons and redeem codes, feedback. Form POST in,
 * {"code":0,"data":{..}} out; answers come from the user the path names and MineState.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MinePaths implements Paths {

    /** Result codes of this area, as the app's RequestResultEnum / CheckResultEnum read them. */
    static final int FAILURE = -100;
    static final int NICK_NAME_EMPTY = -300;
    static final int NO_SUCH_USER = -301;
    static final int ALREADY_SUBMITTED = -302;
    static final int CREDENTIAL_NO_TAKEN = -303;
    static final int BAD_REWARD_CODE = -4000;
    static final int EMAIL_ILLEGAL = -4016;
    static final int UPPER_PHOTO_EMPTY = -4018;
    static final int HAND_HELD_PHOTO_EMPTY = -4019;
    static final int POSITIVE_PHOTO_EMPTY = -4020;
    static final int NEGATIVE_PHOTO_EMPTY = -4021;
    static final int REAL_NAME_EMPTY = -4022;
    static final int CREDENTIAL_NO_EMPTY = -4023;

    /** ImgCategoryEnum codes of the verification photos. */
    static final int ID_FRONT = 8;
    static final int ID_BACK = 9;
    static final int ACCOUNT_HANDHELD = 258;
    static final int ACCOUNT_UPPER = 259;

    /** Credit a daily sign-in gives (the app's SignInDialog shows 5). */
    static final int SIGN_IN_CREDIT = 5;

    @Override
    public void register(StubServer s) {
        s.route("saturn/{id}/userDetail", r -> {
            User u = r.pathUser();
            return u == null ? Reply.fail(Codes.ACCOUNT_NOT_EXIST) : Reply.ok("userDetail", userDetail(u));
        });

        s.route("service/{id}/userBrief", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            MineState m = MineState.of(r.store);
            JSONObject b = new JSONObject(true);
            b.put("photo", s(u.photo));
            b.put("name", u.nickName != null && !u.nickName.isEmpty() ? u.nickName : s(u.loginCode));
            b.put("dailySign", today().equals(m.lastSign.get(u.id)));
            b.put("level", u.level);
            b.put("availableCredit", u.availableScore);
            b.put("cashCouponCount", r.server.billing.coupons(u).size());
            return Reply.ok("userBrief", b);
        });

        // once a day: a second sign-in the same day answers false
        s.route("service/{id}/daily-sign", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            MineState m = MineState.of(r.store);
            if (today().equals(m.lastSign.get(u.id))) {
                return Reply.ok("dailySignState", false);
            }
            m.lastSign.put(u.id, today());
            u.availableScore += SIGN_IN_CREDIT;
            u.growupScore += SIGN_IN_CREDIT;
            return Reply.ok("dailySignState", true);
        });

        Handler userCoupon = r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            JSONArray list = new JSONArray();
            for (Billing.Coupon c : r.server.billing.coupons(u)) {
                list.add(c.toJson());
            }
            return Reply.ok("userCouponList", list);
        };
        s.route("saturn/{id}/userCoupon", userCoupon);
        s.route("app/{id}/userCoupon", userCoupon);

        // redeem code: code
        s.route("app/{id}/reward", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            Integer denomination = MineState.of(r.store).redeem(u, r.param("code"));
            if (denomination == null) {
                return Reply.fail(BAD_REWARD_CODE);
            }
            r.server.billing.giveCoupon(u, denomination, "兑换码" + r.param("code").toUpperCase() + "兑换的手续费抵用券");
            return Reply.ok(null);
        });

        // nickname
        s.route("saturn/{id}/nickname/modify", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            if (r.blank("nickname")) {
                return Reply.fail(NICK_NAME_EMPTY);
            }
            u.nickName = r.param("nickname");
            return Reply.ok(null);
        });

        // email binding (BindEmailActivity posts it to this path): email
        s.route("app/{id}/login", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            String email = r.param("email");
            if (email == null || !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                return Reply.fail(EMAIL_ILLEGAL);
            }
            u.email = email;
            return Reply.ok(null);
        });

        // real-name verification: name, credentialNo, with the ID photos uploaded before
        s.route("saturn/{id}/realname/audit", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(NO_SUCH_USER);
            }
            if (u.realNameState == User.CERT_AUDITING || u.realNameState == User.CERT_SUCCESS) {
                return Reply.fail(ALREADY_SUBMITTED);
            }
            if (r.blank("name")) {
                return Reply.fail(REAL_NAME_EMPTY);
            }
            if (r.blank("credentialNo")) {
                return Reply.fail(CREDENTIAL_NO_EMPTY);
            }
            String no = r.param("credentialNo");
            for (User v : r.store.users.values()) {
                if (v != u && no.equalsIgnoreCase(v.credentialNo)) {
                    return Reply.fail(CREDENTIAL_NO_TAKEN);
                }
            }
            Store.Image front = latest(r, u, ID_FRONT);
            Store.Image back = latest(r, u, ID_BACK);
            if (front == null) {
                return Reply.fail(POSITIVE_PHOTO_EMPTY);
            }
            if (back == null) {
                return Reply.fail(NEGATIVE_PHOTO_EMPTY);
            }
            u.name = r.param("name");
            u.credentialNo = no;
            u.realNameImg1 = ImagePaths.url(r, front);
            u.realNameImg2 = ImagePaths.url(r, back);
            u.realNameState = User.CERT_AUDITING;
            u.realNameTime = new Date();
            return Reply.ok(null);
        });

        // account-owner verification: the two photos uploaded before
        s.route("saturn/{id}/account/audit", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            if (u.accountState == User.CERT_AUDITING || u.accountState == User.CERT_SUCCESS) {
                return Reply.fail(ALREADY_SUBMITTED);
            }
            Store.Image upper = latest(r, u, ACCOUNT_UPPER);
            Store.Image handheld = latest(r, u, ACCOUNT_HANDHELD);
            if (upper == null) {
                return Reply.fail(UPPER_PHOTO_EMPTY);
            }
            if (handheld == null) {
                return Reply.fail(HAND_HELD_PHOTO_EMPTY);
            }
            u.accountStateImg1 = ImagePaths.url(r, handheld);
            u.accountStateImg2 = ImagePaths.url(r, upper);
            u.accountState = User.CERT_AUDITING;
            u.accountStateTime = new Date();
            return Reply.ok(null);
        });


        // feedback: content, userId ("0" when signed out)
        s.route("saturn/feedback", r -> {
            if (r.blank("content")) {
                return Reply.fail(FAILURE);
            }
            MineState.of(r.store).feedback.add(new MineState.Feedback(r.param("userId"), r.param("content")));
            return Reply.ok(null);
        });
    }

    /** The userDetail object the app reads (every string present, never null). */
    static JSONObject userDetail(User u) {
        JSONObject o = new JSONObject(true);
        o.put("photo", s(u.photo));
        o.put("email", s(u.email));
        o.put("loginCode", s(u.loginCode));
        o.put("registerTime", User.time(u.createTime));
        o.put("realNameTime", User.time(u.realNameTime));
        o.put("realNameState", u.realNameState);
        o.put("accountState", u.accountState);
        o.put("accountStateTime", User.time(u.accountStateTime));
        o.put("mobile", s(u.mobile));
        o.put("level", u.level);
        o.put("name", s(u.name));
        o.put("credentialNo", s(u.credentialNo));
        o.put("nickName", s(u.nickName));
        return o;
    }

    /** The user's last image of this category still standing, or null. */
    private static Store.Image latest(Request r, User u, int category) {
        List<Store.Image> list = r.store.images(u.idStr(), category);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }
}
