/*
 * Stand-in for the app's own backend (which can't be had here): the old generation's payees and
 * pay-rent orders, in memory. Payees per user; bank branches and compounds it can search; orders
 * made from the rentData the app sends (an order, its rent record and its house), with their
 * payments and images, answered in the payload RentService.saveRentData stores (rentHouse,
 * rentRecord, orderRecord, paymentList, orderImgList, houseImgList). OldRentPaths and OldPayPaths
 * serve them.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OldRent {

    /** The app's codes (core/enums): order and capital states, order type, payee account type. */
    public static final int ORDER_NOMAL = 1;
    public static final int ORDER_AUDITING = 2;
    public static final int ORDER_USER_CANCLE = 16;
    public static final int CAPITAL_NOMAL = 1;
    public static final int CAPITAL_USER_PAYED = 8;
    public static final int CAPITAL_WITHDRAWING = 16;
    public static final int PAYRENT = 1;
    public static final int CHARGE_RENT = 1;
    /** ImgCategoryEnum: contract photos and house photos. */
    public static final int IMG_CONTRACT = 4;
    public static final int IMG_HOUSE = 300;
    /** The fee rate per order; a pay period of six months or more gets this discount. */
    public static final BigDecimal T1_RATE = new BigDecimal("0.01");
    public static final BigDecimal LONG_PAY_DISCOUNT = new BigDecimal("0.8");

    /** One quick-pay trade for part or all of an order. */
    public static final class Trade {
        public final String tradeNo;
        public final String payRequestId;
        public final Order order;
        public final BigDecimal amount;
        /** The saved card it is paid with (SMS code checked at confirmation), or null for a new card. */
        public JSONObject card;
        public boolean confirmed;
        public boolean paid;

        Trade(String tradeNo, String payRequestId, Order order, BigDecimal amount) {
            this.tradeNo = tradeNo;
            this.payRequestId = payRequestId;
            this.order = order;
            this.amount = amount;
        }
    }

    /** One order: its order record, its rent record (rentId = orderId) and its house's id. */
    public static final class Order {
        public final long id;
        public final long userId;
        public final JSONObject order = new JSONObject(true);
        public final JSONObject rent = new JSONObject(true);
        public long houseId;
        public final List<JSONObject> payments = new ArrayList<JSONObject>();
        public final List<Integer> images = new ArrayList<Integer>();
        /** The back office's financial mark (a payee the bank refused), or null. */
        public JSONObject mark;

        Order(long id, long userId) {
            this.id = id;
            this.userId = userId;
        }

        public BigDecimal amount() {
            return order.getBigDecimal("amountMoney");
        }

        public BigDecimal paid() {
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject p : payments) {
                sum = sum.add(p.getBigDecimal("amountMoney"));
            }
            return sum;
        }
    }

    private long nextPayeeId = 1;
    private long nextBranchId = 1;
    private long nextOrderId = 1001;
    private long nextHouseId = 501;
    private long nextPaymentId = 1;
    private long nextTradeId = 1;
    public final Map<Long, JSONObject> payees = new LinkedHashMap<Long, JSONObject>();
    public final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    public final Map<Long, JSONObject> houses = new LinkedHashMap<Long, JSONObject>();
    /** Quick-pay cards bound per user (AgreementList rows), and trades by trade number. */
    public final Map<Long, List<JSONObject>> cards = new LinkedHashMap<Long, List<JSONObject>>();
    public final Map<String, Trade> trades = new LinkedHashMap<String, Trade>();
    private final Map<String, List<JSONObject>> branches = new LinkedHashMap<String, List<JSONObject>>();

    /** Compounds: name, cityCode, areaCode, addr, latitude, longitude. */
    private static final String[][] CELLS = {
        {"西湖花园", "330100", "330106", "文三路100号", "30.28", "120.13"},
        {"西湖新村", "330100", "330106", "曙光路8号", "30.27", "120.14"},
        {"滨江花园", "330100", "330108", "江南大道1号", "30.21", "120.21"},
        {"陆家嘴花园", "310100", "310115", "世纪大道88号", "31.24", "121.50"},
        {"中关村小区", "110100", "110108", "中关村大街1号", "39.98", "116.31"},
        {"天河花园", "440100", "440106", "天河路2号", "23.13", "113.33"},
    };
    private static final String[] BRANCHES = {"营业部", "城东支行", "城西支行"};

    static String now() {
        return User.time(new Date());
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    /** "yyyy-MM-dd" with or without a time; null when it is neither. */
    static Date parseDay(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- payees

    public List<JSONObject> payees(User u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject p : payees.values()) {
            if (p.getLongValue("userId") == u.id) {
                list.add(p);
            }
        }
        return list;
    }

    /** The user's live payee with this card, or null. */
    public JSONObject payeeByCard(User u, String cardNo) {
        for (JSONObject p : payees(u)) {
            if (p.getIntValue("isDeleted") == 0 && cardNo.equals(p.getString("payeeCardNo"))) {
                return p;
            }
        }
        return null;
    }

    /** A new payee (autoId 0) or the user's payee autoId, with these fields. */
    public JSONObject savePayee(User u, long autoId, String name, int bankId, String cardNo, String province,
                                String city, String branch) {
        JSONObject p = autoId > 0 ? payees.get(autoId) : new JSONObject(true);
        if (autoId <= 0) {
            p.put("userId", u.id);
            p.put("autoId", nextPayeeId);
            p.put("payeeAccountType", CHARGE_RENT);
            p.put("payeeType", 1);
            p.put("payeePhone", "");
            p.put("isDeleted", 0);
            payees.put(nextPayeeId++, p);
        }
        p.put("payeeName", name);
        p.put("payeeCardNo", cardNo);
        p.put("payeeBank", bankId);
        p.put("payeeBankProvince", province);
        p.put("payeeBankCity", city);
        p.put("payeeSubBankName", branch == null ? "" : branch);
        p.put("modifyTime", now());
        return p;
    }

    // ---- reference data: banks, branches, compounds

    public static JSONObject bank(Store store, int bankId) {
        for (Object o : store.banks()) {
            if (((JSONObject) o).getIntValue("bankId") == bankId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The branches of a bank in a city (made once per bank and city, then kept). */
    public List<JSONObject> branches(Store store, int bankId, String province, String city) {
        String key = bankId + "/" + province + "/" + city;
        List<JSONObject> list = branches.get(key);
        JSONObject bank = bank(store, bankId);
        if (list == null && bank != null) {
            list = new ArrayList<JSONObject>();
            for (String name : BRANCHES) {
                JSONObject b = new JSONObject(true);
                b.put("branchId", nextBranchId++);
                b.put("bankId", bankId);
                b.put("branchName", bank.getString("name") + name);
                b.put("cityCode", city);
                b.put("provinceCode", province);
                b.put("modifyTime", now());
                list.add(b);
            }
            branches.put(key, list);
        }
        return list == null ? new ArrayList<JSONObject>() : list;
    }

    /** Compounds whose name holds the text; or, for a position, the three nearest. */
    public JSONArray cells(String name, Double latitude, Double longitude) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] c : CELLS) {
            if (name != null ? c[0].contains(name) : latitude != null && longitude != null) {
                found.add(c);
            }
        }
        if (name == null && latitude != null && longitude != null) {
            found.sort((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
            found = found.subList(0, Math.min(3, found.size()));
        }
        JSONArray a = new JSONArray();
        for (String[] c : found) {
            JSONObject o = new JSONObject(true);
            o.put("cellId", "c" + (java.util.Arrays.asList(CELLS).indexOf(c) + 1));
            o.put("name", c[0]);
            o.put("cityCode", c[1]);
            o.put("areaCode", c[2]);
            o.put("addr", c[3]);
            a.add(o);
        }
        return a;
    }

    private static double distance(String[] c, double latitude, double longitude) {
        return Math.hypot(Double.parseDouble(c[4]) - latitude, Double.parseDouble(c[5]) - longitude);
    }

    // ---- rates and orders

    /** Months from the first day to the second (days left out). */
    static int months(Date begin, Date end) {
        Calendar a = Calendar.getInstance();
        a.setTime(begin);
        Calendar b = Calendar.getInstance();
        b.setTime(end);
        return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
    }

    public static BigDecimal discount(Date payBegin, Date payEnd) {
        return months(payBegin, payEnd) >= 6 ? LONG_PAY_DISCOUNT : BigDecimal.ONE;
    }

    /** The user's order, or null. */
    public Order order(User u, long orderId) {
        Order o = orders.get(orderId);
        return o != null && o.userId == u.id ? o : null;
    }

    /**
     * Makes (orderId 0) or changes the user's order from the rentData the app sends; null with
     * the reason in why[0] when it can't.
     */
    public Order saveOrder(Store store, User u, JSONObject data, String[] why) {
        JSONObject or = data.getJSONObject("orderRecord");
        JSONObject rr = data.getJSONObject("rentRecord");
        JSONObject rh = data.getJSONObject("rentHouse");
        Date rentBegin = parseDay(rr.getString("rentBeginDate"));
        Date rentEnd = parseDay(rr.getString("rentEndDate"));
        Date payBegin = parseDay(rr.getString("payMonthBegin"));
        Date payEnd = parseDay(rr.getString("payMonthEnd"));
        BigDecimal rent = rr.getBigDecimal("rentPayed");
        String cardNo = or.getString("payeeCardNo");
        long orderId = or.getLongValue("orderId");
        Order refer = orders.get(rr.getLongValue("refferOrderId"));
        Order order = orderId > 0 ? order(u, orderId) : new Order(nextOrderId, u.id);
        if (or.getString("payeeName") == null || or.getString("payeeName").trim().isEmpty()) {
            why[0] = "请输入收款人姓名";
        } else if (cardNo == null || !cardNo.matches("[1-9]\\d{8,22}") || bank(store, or.getIntValue("payeeBankId")) == null) {
            why[0] = "收款账号有误";
        } else if (rentBegin == null || rentEnd == null || payBegin == null || payEnd == null || !payEnd.after(payBegin)) {
            why[0] = "租期或付租期有误";
        } else if (rent == null || rent.compareTo(new BigDecimal(300)) < 0) {
            why[0] = "房租金额应大于等于300";
        } else if (order == null || order.order.containsKey("orderId") && order.order.getIntValue("orderState") != ORDER_NOMAL) {
            why[0] = "该订单不能修改";
        } else if (refer != null && refer.userId != u.id) {
            why[0] = "原订单不存在";
        }
        if (why[0] != null) {
            return null;
        }
        String time = now();
        JSONObject house;
        if (orderId > 0) {
            house = houses.get(order.houseId);
        } else {
            nextOrderId++;
            orders.put(order.id, order);
            house = refer != null ? houses.get(refer.houseId) : null;
            if (house == null) {
                house = newHouse(u, time);
            }
            order.houseId = house.getLongValue("houseId");
            newOrder(order, u, time);
        }
        for (String k : new String[] {"rentType", "roomCount", "hallCount", "supporting", "hasContract"}) {
            house.put(k, rh.getIntValue(k));
        }
        for (String k : new String[] {"provinceCode", "cityCode", "areaCode", "cellName", "addr"}) {
            house.put(k, rh.getString(k) == null ? "" : rh.getString(k));
        }
        house.put("modifyTime", time);

        BigDecimal deposit = nz(rr.getBigDecimal("deposit"));
        BigDecimal other = nz(rr.getBigDecimal("coalWaterFee"));
        BigDecimal amount = rent.add(deposit).add(other);
        BigDecimal discount = discount(payBegin, payEnd);
        BigDecimal fee = amount.multiply(T1_RATE).multiply(discount).setScale(2, RoundingMode.HALF_UP);
        int payMonths = Math.max(1, months(payBegin, payEnd));
        JSONObject o = order.order;
        o.put("amountMoney", amount);
        o.put("isInformPayee", or.getIntValue("isInformPayee"));
        o.put("modifyTime", time);
        o.put("orderName", (house.getString("cellName").isEmpty() ? "租房合同" : house.getString("cellName")) + "房租");
        o.put("payeeBankCity", or.getString("payeeBankCity"));
        o.put("payeeBankId", or.getIntValue("payeeBankId"));
        o.put("payeeBankProvince", or.getString("payeeBankProvince"));
        o.put("payeeCardNo", cardNo);
        o.put("payeeName", or.getString("payeeName"));
        o.put("payeePhone", or.getString("payeePhone"));
        o.put("payeeSubbranch", or.getString("payeeSubbranch") == null ? "" : or.getString("payeeSubbranch"));
        o.put("payeeType", or.getIntValue("payeeType"));
        JSONObject r = order.rent;
        r.put("coalWaterFee", other);
        r.put("deposit", deposit);
        r.put("handleMoneyT1", fee);
        r.put("handleMoneyT1rate", T1_RATE);
        r.put("handleMoneyT1rateDiscount", discount);
        r.put("houseId", order.houseId);
        r.put("modifyTime", time);
        r.put("payMonthBegin", User.time(payBegin));
        r.put("payMonthEnd", User.time(payEnd));
        r.put("refferOrderId", refer == null ? 0 : refer.id);
        r.put("rentBeginDate", User.time(rentBegin));
        r.put("rentEndDate", User.time(rentEnd));
        r.put("rentExpense", rent.divide(new BigDecimal(payMonths), 2, RoundingMode.HALF_UP));
        r.put("rentPayed", rent);

        JSONArray orderImgs = data.getJSONArray("orderImgIdList");
        JSONArray houseImgs = data.getJSONArray("houseImgIdList");
        order.images.clear();
        for (Object id : orderImgs == null ? new JSONArray() : orderImgs) {
            order.images.add(((Number) id).intValue());
        }
        if (houseImgs != null && !houseImgs.isEmpty()) {
            house.put("images", houseImgs);
        }
        return order;
    }

    private static BigDecimal nz(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    private JSONObject newHouse(User u, String time) {
        JSONObject h = new JSONObject(true);
        h.put("houseId", nextHouseId);
        h.put("acreage", 0);
        h.put("creatorId", u.id);
        h.put("deck", 0);
        h.put("createTime", time);
        h.put("isOwner", 0);
        h.put("isDeleted", 0);
        houses.put(nextHouseId++, h);
        return h;
    }

    private static void newOrder(Order order, User u, String time) {
        JSONObject o = order.order;
        o.put("orderId", order.id);
        o.put("arriveAccountType", 1);
        o.put("auditTime", "");
        o.put("capitalState", CAPITAL_NOMAL);
        o.put("createTime", time);
        o.put("creatorId", u.id);
        o.put("creatorName", u.nickName != null ? u.nickName : u.loginCode);
        o.put("creatorUserRole", 2);
        o.put("isDeleted", 0);
        o.put("orderNo", "PR" + time.replaceAll("\\D", "").substring(0, 8) + order.id);
        o.put("orderState", ORDER_NOMAL);
        o.put("orderType", PAYRENT);
        o.put("ownerId", u.id);
        o.put("payedTime", "");
        o.put("payerName", u.name == null ? "" : u.name);
        o.put("payerPhone", u.mobile == null ? "" : u.mobile);
        o.put("cancelTime", "");
        o.put("withdrawedTime", "");
        o.put("payoutTime", "");
        JSONObject r = order.rent;
        r.put("rentId", order.id);
        r.put("orderId", order.id);
        r.put("arriveAccountType", 1);
        r.put("cancelComment", "");
        r.put("capitalState", CAPITAL_NOMAL);
        r.put("contractNo", "");
        r.put("creatorId", u.id);
        r.put("earnestMoney", 0);
        r.put("earnestRate", 0);
        r.put("earnestRateDiscount", 1);
        r.put("earnestState", 1);
        r.put("handleMoneyT0", 0);
        r.put("handleMoneyT0rate", 0);
        r.put("handleMoneyT0rateDiscount", 1);
        r.put("messageContent", "");
        r.put("isNeedRentImg", 0);
        r.put("orderState", ORDER_NOMAL);
        r.put("orderType", PAYRENT);
        r.put("ownerId", u.id);
        r.put("isRentHandleMoney", 1);
        r.put("rentPayModel", 1);
        r.put("isT1free", 0);
        r.put("isVip", 0);
    }

    /** A trade for this amount of the order. */
    public Trade newTrade(Order order, BigDecimal amount) {
        long n = nextTradeId++;
        Trade t = new Trade("T" + order.id + "-" + n, "P" + n, order, amount);
        trades.put(t.tradeNo, t);
        return t;
    }

    public Trade tradeByRequest(String payRequestId) {
        for (Trade t : trades.values()) {
            if (t.payRequestId.equals(payRequestId)) {
                return t;
            }
        }
        return null;
    }

    /** A card bound for quick pay (a bank of the app's CreditCardProvider), as cardlist answers it. */
    public JSONObject addCard(User u, int gateId, String lastFour, String mobile) {
        List<JSONObject> list = cards.computeIfAbsent(u.id, k -> new ArrayList<JSONObject>());
        JSONObject c = new JSONObject(true);
        int id = list.size() + 1;
        c.put("AgreementId", id);
        c.put("LastFourCardId", lastFour);
        c.put("GateId", gateId);
        c.put("BusiAgreement", "B" + u.id + "-" + id);
        c.put("PayAgreement", "P" + u.id + "-" + id);
        c.put("Mobile", mobile);
        list.add(c);
        return c;
    }

    /** The back office's mark: the bank refused the order's payee, who is to be corrected. */
    public JSONObject payeeRefused(Order order, String comment) {
        JSONObject m = new JSONObject(true);
        m.put("markId", order.id);
        m.put("createTime", now());
        m.put("modifyPayeeComment", comment);
        m.put("modifyPayeeState", 2);
        m.put("orderId", order.id);
        m.put("orderType", PAYRENT);
        m.put("modifyTime", now());
        order.mark = m;
        return m;
    }

    /** Moves an order (and its rent record) to these states. */
    public static void state(Order order, int orderState, int capitalState) {
        String time = now();
        for (JSONObject o : new JSONObject[] {order.order, order.rent}) {
            o.put("orderState", orderState);
            o.put("capitalState", capitalState);
            o.put("modifyTime", time);
        }
    }

    /** A payment of this amount on the order; fully paid, the order is paid. */
    public JSONObject pay(Order order, BigDecimal amount, long payerId, int channel) {
        JSONObject p = new JSONObject(true);
        String time = now();
        p.put("recordId", nextPaymentId++);
        p.put("amountMoney", amount);
        p.put("createTime", time);
        p.put("isDeleted", 0);
        p.put("netPayId", p.getLongValue("recordId"));
        p.put("netPayWay", channel);
        p.put("orderId", order.id);
        p.put("orderType", PAYRENT);
        p.put("payChannelId", channel);
        p.put("payerId", payerId);
        p.put("paymentRecordType", 1);
        p.put("modifyTime", time);
        order.payments.add(p);
        if (order.paid().compareTo(order.amount()) >= 0) {
            state(order, ORDER_AUDITING, CAPITAL_USER_PAYED);
            order.order.put("payedTime", time);
            // a lease without a contract photo needs its rent papers before the audit
            order.rent.put("isNeedRentImg", houses.get(order.houseId).getIntValue("hasContract") == 0 ? 1 : 0);
        }
        return p;
    }

    /** The payload RentService.saveRentData stores for one order. */
    public JSONObject payload(Store store, Order order) {
        JSONObject house = houses.get(order.houseId);
        JSONObject h = new JSONObject(true);
        h.putAll(house);
        h.remove("images");
        JSONObject d = new JSONObject(true);
        d.put("rentHouse", h);
        d.put("rentRecord", order.rent);
        d.put("orderRecord", order.order);
        d.put("paymentList", new JSONArray(new ArrayList<Object>(order.payments)));
        JSONArray orderImgs = new JSONArray();
        for (int id : order.images) {
            Store.Image im = store.images.get(id);
            if (im != null) {
                JSONObject o = image(im, "orderId", order.id);
                orderImgs.add(o);
            }
        }
        d.put("orderImgList", orderImgs);
        JSONArray houseImgs = new JSONArray();
        JSONArray ids = house.getJSONArray("images");
        for (Object id : ids == null ? new JSONArray() : ids) {
            Store.Image im = store.images.get(((Number) id).intValue());
            if (im != null) {
                JSONObject o = image(im, "houseId", order.houseId);
                o.put("category", im.category);
                houseImgs.add(o);
            }
        }
        d.put("houseImgList", houseImgs);
        return d;
    }

    private static JSONObject image(Store.Image im, String ownerKey, long ownerId) {
        JSONObject o = new JSONObject(true);
        o.put("imgId", im.id);
        o.put("createTime", now());
        o.put("fileName", im.fileName);
        o.put(ownerKey, ownerId);
        o.put("isDeleted", im.deleted ? 1 : 0);
        o.put("path", im.dir());
        return o;
    }
}
