/*
 * Stand-in for the app's own backend (which can't be had here): the state of the old generation's
 * account paths that is not a field of the user: rent reminders and the score ledger (entries are
 * granted by the server's own operations, here by test code through grant). One per Store.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class OldAccounts {

    /** UserScoreValueTypeEnum: which balance an entry changes. */
    public static final int GROWING = 1;
    public static final int AVAILABLE = 2;
    public static final int AVAILABLE_AND_GROWING = 3;

    /** One rent reminder: the day and the mobile the SMS goes to. */
    public static final class Alert {
        public final int type;
        public final Date date;
        public final String mobile;

        Alert(int type, Date date, String mobile) {
            this.type = type;
            this.date = date;
            this.mobile = mobile;
        }
    }

    private static final Map<Store, OldAccounts> ALL = new WeakHashMap<Store, OldAccounts>();

    public final Map<Long, Alert> alerts = new LinkedHashMap<Long, Alert>();
    private final List<JSONObject> ledger = new ArrayList<JSONObject>();
    private long nextBalanceId = 1;

    /** The account state of this store (callers hold the store's lock, as handlers do). */
    public static OldAccounts of(Store store) {
        synchronized (ALL) {
            OldAccounts a = ALL.get(store);
            if (a == null) {
                a = new OldAccounts();
                ALL.put(store, a);
            }
            return a;
        }
    }

    void setAlert(User u, int type, Date date, String mobile) {
        alerts.put(u.id, new Alert(type, date, mobile));
    }

    /** Adds (or with a negative amount takes) score of this value type and books the entry. */
    public JSONObject grant(User u, int scoreValueType, int amount, String comment) {
        if (scoreValueType != AVAILABLE) {
            u.growupScore += amount;
        }
        if (scoreValueType != GROWING) {
            u.availableScore += amount;
        }
        JSONObject o = new JSONObject(true);
        o.put("balanceId", nextBalanceId++);
        o.put("userId", u.id);
        o.put("scoreValueType", scoreValueType);
        o.put("operateType", amount >= 0 ? 1 : 2);
        o.put("amountScore", amount);
        o.put("growingScore", u.growupScore);
        o.put("availableScore", u.availableScore);
        o.put("totalScore", u.growupScore + u.availableScore);
        o.put("comment", comment);
        o.put("createTime", User.time(new Date()));
        ledger.add(o);
        return o;
    }

    /** The user's entries after beginId, oldest first. */
    JSONArray balances(User u, long beginId) {
        JSONArray a = new JSONArray();
        for (JSONObject o : ledger) {
            if (o.getLongValue("userId") == u.id && o.getLongValue("balanceId") > beginId) {
                a.add(o);
            }
        }
        return a;
    }
}
