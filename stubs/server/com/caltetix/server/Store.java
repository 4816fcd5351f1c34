/*
 * Stand-in for the app's own backend (which can't be had here): all server state, in memory.
 * Users (one store for both generations), SMS codes (the last per mobile, printed), sign-in
 * sessions (old wap cookie), SMS sessions (old PYCKET_ID cookie), password-reset signs, images.
 * The server runs handlers one at a time under this object's lock.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** One SMS code sent. */
    public static final class Sms {
        public final String mobile;
        public final String code;
        public final String purpose;
        public boolean used;

        Sms(String mobile, String code, String purpose) {
            this.mobile = mobile;
            this.code = code;
            this.purpose = purpose;
        }
    }

    /** One uploaded image. */
    public static final class Image {
        public final int id;
        public final String uuid = UUID.randomUUID().toString().replace("-", "");
        public String ownerId;
        public int category;
        public String fileName;
        public String contentType;
        public byte[] data;
        public boolean deleted;

        Image(int id) {
            this.id = id;
        }

        /** Path under which the image is served: "/img/<id>/". */
        public String dir() {
            return "/img/" + id + "/";
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private int nextImageId = 1;

    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final Map<Integer, Image> images = new LinkedHashMap<Integer, Image>();
    private final Map<String, Sms> sms = new HashMap<String, Sms>();
    private final Map<String, String> smsSessions = new HashMap<String, String>();
    private final Map<String, Long> wapSessions = new HashMap<String, Long>();
    private final Map<String, Long> signs = new HashMap<String, Long>();

    // ---- users

    public User addUser() {
        User u = new User(nextUserId++);
        users.put(u.id, u);
        return u;
    }

    public User userById(String id) {
        try {
            return users.get(Long.parseLong(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public User userByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** Sign-in name: a bound mobile, an own-site login code, or an email. */
    public User userByLogin(String login) {
        if (login == null || login.isEmpty()) {
            return null;
        }
        User u = userByMobile(login);
        if (u != null) {
            return u;
        }
        for (User v : users.values()) {
            if (!v.thirdParty() && (login.equalsIgnoreCase(v.loginCode) || login.equalsIgnoreCase(v.email))) {
                return v;
            }
        }
        return null;
    }

    public User userByOutId(int from, String outId) {
        for (User u : users.values()) {
            if (u.userFrom == from && outId.equals(u.outId)) {
                return u;
            }
        }
        return null;
    }

    /** A new own-site user who registered with this mobile. */
    public User register(String mobile, String password) {
        User u = addUser();
        u.mobile = mobile;
        u.loginCode = mobile;
        u.password = password;
        return u;
    }

    /** A new third-party user, without a bound mobile. */
    public User registerThirdParty(int from, String outId, String nickName, String photo) {
        User u = addUser();
        u.userFrom = from;
        u.outId = outId;
        u.nickName = nickName;
        u.photo = photo;
        // the login code the app recognises as a third-party account (SharedPreferencesUtil.checkLoginCode)
        u.loginCode = from == User.FROM_QQ ? "QQ登录用户" : "微博登录用户";
        return u;
    }

    public static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    // ---- SMS codes

    /** Sends (prints) a fresh 6-digit code; it replaces any earlier code for this mobile. */
    public Sms sendCode(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        Sms s = new Sms(mobile, code, purpose);
        sms.put(mobile, s);
        System.out.println("[stub-server] SMS to " + mobile + " (" + purpose + "): " + code);
        return s;
    }

    public String lastCode(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.code;
    }

    /** The code sent to this mobile and not yet used, or null. */
    public Sms pending(String mobile) {
        Sms s = mobile == null ? null : sms.get(mobile);
        return s == null || s.used ? null : s;
    }

    /**
     * Checks a code sent to this mobile for one of these purposes (none given: any purpose).
     * Returns 0, or NO_CODE_SENT / WRONG_CODE. A code that verifies is used up.
     */
    public int checkCode(String mobile, String code, String... purposes) {
        Sms s = pending(mobile);
        if (s == null || (purposes.length > 0 && !Arrays.asList(purposes).contains(s.purpose))) {
            return Codes.NO_CODE_SENT;
        }
        if (code == null || !code.trim().equals(s.code)) {
            return Codes.WRONG_CODE;
        }
        s.used = true;
        return Codes.SUCCESS;
    }

    /** Old generation: a PYCKET_ID for the code just sent to this mobile. */
    public String smsSession(String mobile) {
        String id = token();
        smsSessions.put(id, mobile);
        return id;
    }

    /** Old generation: the mobile a PYCKET_ID was issued for, or null. */
    public String smsSessionMobile(String pycketId) {
        return pycketId == null ? null : smsSessions.get(pycketId);
    }

    // ---- old generation sign-in sessions and reset signs

    public String newSession(User u) {
        String t = token();
        wapSessions.put(t, u.id);
        return t;
    }

    public User sessionUser(String wap) {
        Long id = wap == null ? null : wapSessions.get(wap);
        return id == null ? null : users.get(id);
    }

    public String newSign(User u) {
        String t = token();
        signs.put(t, u.id);
        return t;
    }

    /** Uses up a reset sign; returns its user or null. */
    public User takeSign(String sign) {
        Long id = sign == null ? null : signs.remove(sign);
        return id == null ? null : users.get(id);
    }

    public String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- images

    public Image addImage(String ownerId, int category, Multipart.Part file) {
        Image im = new Image(nextImageId++);
        im.ownerId = ownerId;
        im.category = category;
        im.fileName = file.fileName == null || file.fileName.isEmpty() ? "image.jpg"
                : file.fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.-]", "_");
        im.contentType = file.contentType;
        im.data = file.data;
        images.put(im.id, im);
        return im;
    }

    public List<Image> images(String ownerId, int category) {
        List<Image> list = new ArrayList<Image>();
        for (Image im : images.values()) {
            if (!im.deleted && im.category == category && im.ownerId != null && im.ownerId.equals(ownerId)) {
                list.add(im);
            }
        }
        return list;
    }

    // ---- reference data

    /**
     * The bank catalogue (old bankList: bankId, code, name, isHasSubbranch, logoUrl), with the ids
     * and codes of the app's bank picker (view/BankListView); city banks have no branches to pick.
     */
    public JSONArray banks() {
        String[][] b = {
            {"4", "ICBC", "工商银行"}, {"12", "CCB", "建设银行"}, {"16", "CMB", "招商银行"}, {"5", "ABC", "农业银行"},
            {"9", "BOC", "中国银行"}, {"6", "COMM", "交通银行"}, {"19", "CITIC", "中信银行"}, {"13", "CEB", "光大银行"},
            {"17", "CMBC", "民生银行"}, {"20", "GDB", "广发银行"}, {"25", "HXBANK", "华夏银行"},
            {"29", "SPABANK", "平安银行"}, {"33", "SPDB", "浦发银行"}, {"27", "NBCB", "宁波银行"}, {"22", "HZCB", "杭州银行"},
            {"15", "CIB", "兴业银行"}, {"8", "BJBANK", "北京银行"}, {"10", "BOS", "上海银行"},
            {"30", "PSBC", "中国邮政储蓄银行"}, {"38", "ZJNX", "浙江省农村信用社"},
        };
        JSONArray a = new JSONArray();
        for (String[] x : b) {
            JSONObject o = new JSONObject(true);
            o.put("bankId", Integer.parseInt(x[0]));
            o.put("code", x[1]);
            o.put("name", x[2]);
            o.put("isHasSubbranch", x[1].matches("NBCB|HZCB|BJBANK|BOS|ZJNX") ? 0 : 1);
            o.put("logoUrl", "");
            a.add(o);
        }
        return a;
    }
}
