/*
 * Stand-in for the app's own backend (which can't be had here): one user account, shared by both
 * generations. Passwords arrive RSA-encrypted under a key nobody has, so they are kept but never
 * checked.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class User {

    /** UserFromEnum codes: 1 = own site, 2 = Sina Weibo, 4 = QQ. */
    public static final int FROM_SITE = 1;
    public static final int FROM_SINA = 2;
    public static final int FROM_QQ = 4;

    /** CertStatusEnum / RealNameStateEnum codes; WAITING: the server asks for it. */
    public static final int CERT_WAITING = 0;
    public static final int CERT_NOT_AUDITED = 1;
    public static final int CERT_AUDITING = 2;
    public static final int CERT_SUCCESS = 4;
    public static final int CERT_FAILURE = 8;

    public final long id;
    public final Date createTime = new Date();
    public String loginCode;
    public String mobile;
    public String email;
    public String nickName;
    public String name;
    public String photo;
    public String password;          // RSA hex as sent, unchecked
    public int userFrom = FROM_SITE;
    public String outId;             // third-party id (QQ openid, Weibo uid)
    public int credentialType = 1;   // ID card
    public String credentialNo;
    public int realNameState = CERT_NOT_AUDITED;
    public int accountState = CERT_NOT_AUDITED;
    public Date realNameTime;
    public Date accountStateTime;
    public String realNameImg1;
    public String realNameImg2;
    public String accountStateImg1;
    public String accountStateImg2;
    public int level = 1;            // LevelEnum.LEVEL_NORMAL
    public int growupScore;
    public int availableScore;
    public int expiredScore;

    public User(long id) {
        this.id = id;
    }

    /**
     * The rule that asks for owner verification: when an order of a user never verified has its
     * money taken and goes to review, the account state becomes WAITING, which the new personal-info
     * row (userDetail) and the old safety row (userPersonal) both read.
     */
    public void orderInReview() {
        if (accountState == CERT_NOT_AUDITED) {
            accountState = CERT_WAITING;
        }
    }

    public boolean thirdParty() {
        return userFrom != FROM_SITE;
    }

    public boolean hasMobile() {
        return mobile != null && !mobile.isEmpty();
    }

    public String idStr() {
        return String.valueOf(id);
    }

    static String time(Date d) {
        return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    /** Old generation: the userPersonal object UserService.parseUserData2Db reads (every key present). */
    public JSONObject userPersonal() {
        Calendar yearEnd = Calendar.getInstance();
        yearEnd.set(yearEnd.get(Calendar.YEAR), Calendar.DECEMBER, 31, 0, 0, 0);
        JSONObject o = new JSONObject(true);
        o.put("userId", id);
        o.put("accountState", accountState);
        o.put("accountStateImg1", s(accountStateImg1));
        o.put("accountStateImg2", s(accountStateImg2));
        o.put("createTime", time(createTime));
        o.put("credentialNo", s(credentialNo));
        o.put("credentialType", credentialType);
        o.put("displayName", nickName != null ? nickName : s(loginCode));
        o.put("email", s(email));
        o.put("hasUserAccount", false);
        o.put("isRealEmail", email != null ? 1 : 0);
        o.put("isRealMobile", hasMobile() ? 1 : 0);
        o.put("isVip", 0);
        o.put("mobile", s(mobile));
        o.put("photo", s(photo));
        o.put("realNameImg1", s(realNameImg1));
        o.put("realNameImg2", s(realNameImg2));
        o.put("realNamePassSourceType", 0);
        o.put("realNameState", realNameState);
        o.put("name", s(name));
        o.put("userType", 1);
        o.put("userLevelName", levelName());
        o.put("userLevelId", level);
        o.put("growupScore", growupScore);
        o.put("availableScore", availableScore);
        o.put("orderPassRate", 0.0);
        o.put("expiredScore", expiredScore);
        o.put("scoreConvertDate", time(yearEnd.getTime()));
        return o;
    }

    public String levelName() {
        String[] names = {"普通会员", "白银会员", "黄金会员", "白金会员", "钻石会员", "VIP会员"};
        return names[Math.max(1, Math.min(level, names.length)) - 1];
    }
}
