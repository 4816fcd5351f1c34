/*
 * Stand-in for the app's own backend (which can't be had here): the "me" area's own state, one per
 * server store: the coupons each user holds, the day each user last signed in, the feedback sent,
 * and the redeem codes the server knows.
 */
package com.caltetix.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MineState {

    /** One coupon a user holds. */
    public static final class Coupon {
        public final long id;
        public final int denomination;
        public final String deadline;
        public final String comment;
        public final String code;

        Coupon(long id, int denomination, String deadline, String comment, String code) {
            this.id = id;
            this.denomination = denomination;
            this.deadline = deadline;
            this.comment = comment;
            this.code = code;
        }
    }

    /** One feedback sent; userId "0" is a signed-out sender. */
    public static final class Feedback {
        public final String userId;
        public final String content;

        Feedback(String userId, String content) {
            this.userId = userId;
            this.content = content;
        }
    }

    private static final Map<Store, MineState> STATES = new WeakHashMap<Store, MineState>();

    /** Redeem codes and the coupon (yuan) each gives; each user may redeem a code once. */
    public final Map<String, Integer> rewardCodes = new LinkedHashMap<String, Integer>();
    public final Map<Long, List<Coupon>> coupons = new HashMap<Long, List<Coupon>>();
    /** The day (yyyy-MM-dd) each user last signed in. */
    public final Map<Long, String> lastSign = new HashMap<Long, String>();
    public final List<Feedback> feedback = new ArrayList<Feedback>();
    private long nextCouponId = 1;

    private MineState() {
        rewardCodes.put("FANGZU10", 10);
        rewardCodes.put("FANGZU20", 20);
    }

    /** The state that belongs to this store. */
    public static MineState of(Store store) {
        synchronized (STATES) {
            MineState s = STATES.get(store);
            if (s == null) {
                s = new MineState();
                STATES.put(store, s);
            }
            return s;
        }
    }

    public List<Coupon> coupons(User u) {
        List<Coupon> list = coupons.get(u.id);
        if (list == null) {
            list = new ArrayList<Coupon>();
            coupons.put(u.id, list);
        }
        return list;
    }

    /** Adds the coupon a known code gives; null when the code is unknown or already redeemed. */
    public Coupon redeem(User u, String code, String deadline) {
        Integer denomination = code == null ? null : rewardCodes.get(code.toUpperCase());
        if (denomination == null) {
            return null;
        }
        for (Coupon c : coupons(u)) {
            if (c.code.equalsIgnoreCase(code)) {
                return null;
            }
        }
        Coupon c = new Coupon(nextCouponId++, denomination, deadline, "兑换码" + code.toUpperCase() + "兑换的手续费抵用券",
                code.toUpperCase());
        coupons(u).add(c);
        return c;
    }
}
