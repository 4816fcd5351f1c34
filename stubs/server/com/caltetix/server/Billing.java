/*
 * Stand-in for the app's own backend (which can't be had here): the new generation's orders and
 * payments, in memory. An order is made from a lease's billing plan (its rent, the other fees the
 * tenant adds and the service fee of the arrival time chosen, less a coupon); pay requests (card
 * quick pay, SMS-code pay with a bound card, Alipay, WeChat) ask for part or all of what remains,
 * and count only once the server confirms them. Taking money is billing: a confirmation answers
 * unpaid unless the server's paid switch is set (test code only). Paid money goes on the order and
 * its plan, which home-data and the plan paths read. BillingPaths and OrderPaths serve it.
 */
package com.caltetix.server;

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
import java.util.UUID;

public class Billing {

    /** OrderStatusEnum, PayStatusEnum, PlanStateEnum and ArrivalTypeEnum codes, as the app reads them. */
    public static final int ORDER_AWAIT = 1;
    public static final int ORDER_AUDITING = 2;
    public static final int ORDER_SUCCESS = 4;
    public static final int ORDER_USER_CANCEL = 16;
    public static final int PAY_WAITING = 1;
    public static final int PAY_CHARGED = 2;
    public static final int PAY_PAID = 8;
    public static final int PAY_WITHDRAWING = 16;
    public static final int PAY_ACCOUNTED = 64;
    public static final int PLAN_AUDITING = 4;
    public static final int PLAN_WITHDRAWING = 16;
    public static final int NEXT_DAY = 1;
    public static final int TODAY = 2;
    public static final int FIVE_DAY = 3;

    /** Service fee rates: next-day (T1) and same-day (T0) arrival; five-day arrival is free once a month. */
    static final BigDecimal RATE_T1 = new BigDecimal("0.005");
    static final BigDecimal RATE_T0 = new BigDecimal("0.01");

    /** Pay channels as the trading status names them. */
    public static final String CARD = "银行卡快捷支付";
    public static final String ALIPAY = "支付宝";
    public static final String WECHAT = "微信支付";

    /** One order: a plan's rent, other fees and service fee, and the money paid towards it. */
    public static final class Order {
        public final long id;
        public final String orderNo;
        public final long ownerId;
        public final Leases.Plan plan;
        public final Date createTime = new Date();
        public final int arrivalType;
        public final BigDecimal rent;
        public final BigDecimal otherAmount;
        public final BigDecimal handleMoney;
        public final BigDecimal discount;
        public final Coupon coupon;
        public BigDecimal paidMoney = BigDecimal.ZERO;
        public int orderState = ORDER_AWAIT;
        public int payStatus = PAY_WAITING;
        public Date payedTime;
        /** Set by the back office when it pays the rent out to the payee (no app path). */
        public Date payoutTime;
        /** The back office's mark that the bank refused the payee (no app path); a system edit of the lease's payee clears it. */
        public boolean payeeRefused;
        public final List<Payment> payments = new ArrayList<Payment>();

        Order(long id, Leases.Plan plan, int arrivalType, BigDecimal otherAmount, BigDecimal handleMoney, Coupon coupon) {
            this.id = id;
            this.orderNo = new SimpleDateFormat("yyyyMMdd").format(createTime) + String.format("%06d", id);
            this.ownerId = plan.lease.ownerId;
            this.plan = plan;
            this.arrivalType = arrivalType;
            this.rent = plan.grossAmount;
            this.otherAmount = otherAmount;
            this.coupon = coupon;
            this.discount = coupon == null ? BigDecimal.ZERO : BigDecimal.valueOf(coupon.denomination);
            this.handleMoney = handleMoney.subtract(discount);
        }

        /** What the tenant pays in all: rent, other fees and the service fee. */
        public BigDecimal amount() {
            return rent.add(otherAmount).add(handleMoney);
        }

        public BigDecimal remaining() {
            return amount().subtract(paidMoney);
        }

        public boolean open() {
            return orderState == ORDER_AWAIT;
        }

        public String name() {
            return plan.lease.houseName() + " 第" + plan.cycleNum + "期房租";
        }

        /** Cashier: what the checkout counter shows and pays. */
        public JSONObject cashier(Billing b, boolean showDialog) {
            JSONObject o = new JSONObject(true);
            o.put("orderId", id);
            o.put("grossAmount", amount());
            o.put("paidMoney", paidMoney);
            o.put("arrivalType", arrivalType);
            o.put("showDialog", showDialog);
            o.put("userAgreementList", b.agreements(ownerId));
            return o;
        }
    }

    /** Money taken for an order through one channel. */
    public static final class Payment {
        public final String channel;
        public final BigDecimal amount;
        public final Date time = new Date();

        Payment(String channel, BigDecimal amount) {
            this.channel = channel;
            this.amount = amount;
        }
    }

    /** A payment asked for (prepay, trade number, SMS code), not yet confirmed. */
    public static final class PayRequest {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String tradeNo = "T" + id.substring(0, 16);
        public final Order order;
        public final BigDecimal amount;
        public final String channel;
        public final String agreementId;
        public boolean done;

        PayRequest(Order order, BigDecimal amount, String channel, String agreementId) {
            this.order = order;
            this.amount = amount;
            this.channel = channel;
            this.agreementId = agreementId;
        }
    }

    /** A cash coupon: so many yuan off an order's service fee. */
    public static final class Coupon {
        public final long id;
        public final long ownerId;
        public final int denomination;
        public final String deadline;
        public final String comment;
        public boolean used;

        Coupon(long id, long ownerId, int denomination, String deadline, String comment) {
            this.id = id;
            this.ownerId = ownerId;
            this.denomination = denomination;
            this.deadline = deadline;
            this.comment = comment;
        }

        public JSONObject toJson() {
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("denomination", denomination);
            o.put("deadline", deadline);
            o.put("comment", comment);
            return o;
        }
    }

    private long nextOrderId = 1;
    private long nextCouponId = 1;
    private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    private final Map<String, PayRequest> requests = new LinkedHashMap<String, PayRequest>();
    private final List<Coupon> coupons = new ArrayList<Coupon>();
    private final Map<Long, List<JSONObject>> agreements = new LinkedHashMap<Long, List<JSONObject>>();

    static String time(Date d) {
        return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    // ---- coupons and bound cards

    /** Gives a user a coupon, valid for 30 days (as a redeemed code or a reward does). */
    public Coupon giveCoupon(User u, int denomination, String comment) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 30);
        Coupon k = new Coupon(nextCouponId++, u.id, denomination, new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), comment);
        coupons.add(k);
        return k;
    }

    /** The user's coupons not used. */
    public List<Coupon> coupons(User u) {
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon k : coupons) {
            if (k.ownerId == u.id && !k.used) {
                list.add(k);
            }
        }
        return list;
    }

    /**
     * Binds a card to the user (UserAgreement), as the quick-pay gateway does for a card paid with
     * once; its agreement id is the one SMS-code payments name.
     */
    public JSONObject bindCard(User u, int gateId, String bankDetailInfo, String mobile) {
        JSONObject a = new JSONObject(true);
        a.put("agreementIdStr", "A" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        a.put("bankDetailInfo", bankDetailInfo);
        a.put("mobile", mobile);
        a.put("gateId", gateId);
        agreements(u.id).add(a);
        return a;
    }

    public List<JSONObject> agreements(long userId) {
        List<JSONObject> list = agreements.get(userId);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            agreements.put(userId, list);
        }
        return list;
    }

    public JSONObject agreement(User u, String agreementId) {
        for (JSONObject a : agreements(u.id)) {
            if (a.getString("agreementIdStr").equals(agreementId)) {
                return a;
            }
        }
        return null;
    }

    // ---- service fees

    /** The service fee of an arrival type on this much money (five-day arrival: none). */
    public static BigDecimal handleMoney(int arrivalType, BigDecimal amount) {
        BigDecimal rate = arrivalType == TODAY ? RATE_T0 : arrivalType == NEXT_DAY ? RATE_T1 : BigDecimal.ZERO;
        return money(amount.multiply(rate));
    }

    /** Whether the user may still have this month's free five-day arrival. */
    public boolean fiveDayFree(User u) {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        for (Order o : orders.values()) {
            if (o.ownerId == u.id && o.arrivalType == FIVE_DAY && o.orderState != ORDER_USER_CANCEL
                    && new SimpleDateFormat("yyyy-MM").format(o.createTime).equals(month)) {
                return false;
            }
        }
        return true;
    }

    // ---- orders

    public Order order(User u, long id) {
        Order o = orders.get(id);
        return o == null || o.ownerId != u.id ? null : o;
    }

    public Order order(User u, String orderNo) {
        for (Order o : orders.values()) {
            if (o.ownerId == u.id && o.orderNo.equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    /** The plan's order still being paid, or null. */
    public Order openOrder(Leases.Plan p) {
        for (Order o : orders.values()) {
            if (o.plan == p && o.open()) {
                return o;
            }
        }
        return null;
    }

    /** The plan's latest order, or null. */
    public Order lastOrder(Leases.Plan p) {
        Order last = null;
        for (Order o : orders.values()) {
            if (o.plan == p) {
                last = o;
            }
        }
        return last;
    }

    /** The user's orders, newest first. */
    public List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.ownerId == u.id) {
                list.add(0, o);
            }
        }
        return list;
    }

    /** Whether a coupon of the user's can take so much off this service fee. */
    public Coupon usableCoupon(User u, long couponId, int arrivalType, BigDecimal fee) {
        for (Coupon k : coupons(u)) {
            if (k.id == couponId) {
                return arrivalType != FIVE_DAY && fee.compareTo(BigDecimal.valueOf(k.denomination)) > 0 ? k : null;
            }
        }
        return null;
    }

    /**
     * Makes an order of the plan: its rent, the other fees given and the service fee of the arrival
     * type, less the coupon (used up). The plan then carries the order's fees and number.
     */
    public Order createOrder(Leases.Plan p, int arrivalType, BigDecimal otherAmount, Coupon coupon) {
        BigDecimal fee = handleMoney(arrivalType, p.grossAmount.add(otherAmount));
        Order o = new Order(nextOrderId++, p, arrivalType, money(otherAmount), fee, coupon);
        if (coupon != null) {
            coupon.used = true;
        }
        orders.put(o.id, o);
        p.orderNo = o.orderNo;
        p.arrivalType = arrivalType;
        p.otherAmount = o.otherAmount;
        p.commission = o.handleMoney;
        p.grossAmount = o.amount();
        return o;
    }

    /**
     * Cancels an order: its coupon comes back while nothing was paid; money paid is refunded. The
     * plan is billed afresh (nothing paid) or marked for refund.
     */
    public void cancel(Order o) {
        o.orderState = ORDER_USER_CANCEL;
        Leases.Plan p = o.plan;
        if (o.paidMoney.signum() == 0) {
            if (o.coupon != null) {
                o.coupon.used = false;
            }
            p.orderNo = Leases.NO_ORDER;
            p.arrivalType = Leases.ARRIVAL_EMPTY;
            p.otherAmount = BigDecimal.ZERO;
            p.commission = BigDecimal.ZERO;
            p.grossAmount = o.rent;
        } else {
            o.payStatus = PAY_WITHDRAWING;
            p.planState = PLAN_WITHDRAWING;
        }
    }

    // ---- payments

    /** Asks for a payment of this much (more than 0, at most what remains); null when refused. */
    public PayRequest request(Order o, String amount, String channel, String agreementId) {
        BigDecimal a;
        try {
            a = new BigDecimal(amount);
        } catch (RuntimeException e) {
            return null;
        }
        if (o == null || !o.open() || a.signum() <= 0 || a.compareTo(o.remaining()) > 0) {
            return null;
        }
        PayRequest q = new PayRequest(o, money(a), channel, agreementId);
        requests.put(q.id, q);
        return q;
    }

    public PayRequest payRequest(User u, String id) {
        PayRequest q = id == null ? null : requests.get(id);
        return q == null || q.order.ownerId != u.id ? null : q;
    }

    public PayRequest payRequestByTradeNo(User u, String tradeNo) {
        for (PayRequest q : requests.values()) {
            if (q.tradeNo.equals(tradeNo) && q.order.ownerId == u.id) {
                return q;
            }
        }
        return null;
    }

    /**
     * The money of a pay request taken (once): on the order and its plan (paid in part: plan state
     * paid); an order paid in full goes to customer service's check.
     */
    public void confirm(PayRequest q) {
        if (q.done) {
            return;
        }
        q.done = true;
        Order o = q.order;
        o.payments.add(new Payment(q.channel, q.amount));
        o.paidMoney = o.paidMoney.add(q.amount);
        o.payStatus = o.remaining().signum() > 0 ? PAY_CHARGED : PAY_PAID;
        o.plan.paidMoney = o.paidMoney;
        o.plan.planState = Leases.PLAN_PAID;
        if (o.payStatus == PAY_PAID) {
            o.orderState = ORDER_AUDITING;
            o.payedTime = new Date();
            o.plan.planState = PLAN_AUDITING;
        }
    }

    /** The lease's payee corrected: the bank's refusal on its orders is cleared. */
    public void payeeCorrected(Leases.Lease l) {
        for (Order o : orders.values()) {
            if (o.plan.lease == l) {
                o.payeeRefused = false;
            }
        }
    }

    /** Whether the user has paid any money yet (the novice task "first pay"). */
    public boolean hasPaid(User u) {
        for (Order o : orders.values()) {
            if (o.ownerId == u.id && !o.payments.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
