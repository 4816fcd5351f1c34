/*
 * Stand-in for the app's own backend (which can't be had here): the "me" area's own state, one per
 * server store: the redeem codes each user has used (the coupons are in Billing), the day each user last signed in, the feedback sent,
 * and the redeem codes the server knows.
 */
package com.caltetix.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class MineState {

    /** One coupon a user holds. */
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
    /** The codes each user has redeemed. */
    public final Map<Long, Set<String>> redeemed = new HashMap<Long, Set<String>>();
    /** The day (yyyy-MM-dd) each user last signed in. */
    public final Map<Long, String> lastSign = new HashMap<Long, String>();
    public final List<Feedback> feedback = new ArrayList<Feedback>();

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

    /** The yuan a known code gives, taken once per user; null when the code is unknown or already redeemed. */
    public Integer redeem(User u, String code) {
        Integer denomination = code == null ? null : rewardCodes.get(code.toUpperCase());
        if (denomination == null) {
            return null;
        }
        if (!redeemed.containsKey(u.id)) {
            redeemed.put(u.id, new HashSet<String>());
        }
        return redeemed.get(u.id).add(code.toUpperCase()) ? denomination : null;
    }
}
