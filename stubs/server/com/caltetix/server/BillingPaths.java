/*
 * Stand-in for the app's own backend (which can't be had here): the new generation's billing and
 * payment paths (MainActivity, ChooseArriveTime, TransactionDetail, CheckoutCounter, Payment,
 * PayByCode, PayResult, wxapi.WXPayEntryActivity, NewUser, mars.AliPayUtil/WxPayUtil): plans by
 * cycle, orders made from plans, service fees and coupons, pay requests and their confirmation.
 * State in Billing (orders, payments) and Leases (plans). Form POST in, {"code":0,"data":{..}} out.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

public class BillingPaths implements Paths {

    /**
     * RequestResultEnum codes: -100 the app's general failure (it has none of its own for a payment
     * not confirmed), -1001 order not found, -1002 order may not be cancelled, -2000 order not made,
     * -2002 five-day arrival used this month, -3000 lease state wrong.
     */
    static final int FAILURE = -100;
    static final int NO_ORDER = -1001;
    static final int NO_CANCEL = -1002;
    static final int ORDER_FAILED = -2000;
    static final int FIVE_DAY_USED = -2002;
    static final int BAD_LEASE = -3000;
    static final int CONTRACT_AUDIT_FAILURE = 16;
    /** Purpose of the SMS codes of bound-card payments. */
    static final String FAST_PAY = "fast-pay";

    @Override
    public void register(StubServer s) {
        // contractUUID, cycleNum -> data.billingPlan
        s.route("saturn/{id}/billingPlan/load/cycle-number", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            Leases.Lease l = r.server.leases.lease(u, r.param("contractUUID"));
            Leases.Plan p = l == null ? null : l.plan(r.intParam("cycleNum", 0));
            return p == null ? Reply.fail(BAD_LEASE) : Reply.ok("billingPlan", p.toJson());
        });

        // rentAmount, otherAmount -> rates and the service fee of each arrival time
        s.route("saturn/{id}/billingPlan/calculate-handle-money", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            BigDecimal amount = amount(r.param("rentAmount"));
            BigDecimal other = amount(r.param("otherAmount"));
            if (amount == null || other == null) {
                return Reply.fail(FAILURE);
            }
            amount = amount.add(other);
            JSONObject rate = new JSONObject(true);
            rate.put("riskValue", 0);
            rate.put("handleMoneyRateT1", Billing.RATE_T1);
            rate.put("handleMoneyRateT0", Billing.RATE_T0);
            rate.put("earnestRate", 0);
            rate.put("renterIsVip", false);
            rate.put("levelName", u.levelName());
            rate.put("isNormalUserLevel", u.level == 1);
            rate.put("levelId", u.level);
            JSONObject d = new JSONObject(true);
            d.put("rentHandleMoneyRateAndEarnestRate", rate);
            d.put("fiveDayFreeDiscount", r.server.billing.fiveDayFree(u));
            d.put("nextdayHandleMoney", Billing.handleMoney(Billing.NEXT_DAY, amount));
            d.put("todayHandleMoney", Billing.handleMoney(Billing.TODAY, amount));
            return Reply.ok(d);
        });

        // billingPlanUUID, userSource, couponId, rentAmount, otherAmount, arrivalType -> data.cashier
        s.route("saturn/{id}/billingPlan/pay-order/app", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            Billing b = r.server.billing;
            Leases.Plan p = r.server.leases.plan(u, r.param("billingPlanUUID"));
            if (p == null || p.lease.state == CONTRACT_AUDIT_FAILURE) {
                return Reply.fail(BAD_LEASE);
            }
            Billing.Order open = b.openOrder(p);
            if (open != null) {
                return Reply.ok("cashier", open.cashier(b, false));
            }
            int arrival = r.intParam("arrivalType", 0);
            BigDecimal other = amount(r.param("otherAmount"));
            if (p.finishPaid() || other == null || arrival < Billing.NEXT_DAY || arrival > Billing.FIVE_DAY) {
                return Reply.fail(ORDER_FAILED);
            }
            if (arrival == Billing.FIVE_DAY && !b.fiveDayFree(u)) {
                return Reply.fail(FIVE_DAY_USED);
            }
            long couponId = r.intParam("couponId", -1);
            Billing.Coupon coupon = couponId == -1 ? null
                    : b.usableCoupon(u, couponId, arrival, Billing.handleMoney(arrival, p.grossAmount.add(other)));
            Billing.Order o = b.createOrder(p, arrival, other, coupon);
            // a coupon asked for that can't be used: the app asks whether to pay without it
            return Reply.ok("cashier", o.cashier(b, couponId != -1 && coupon == null));
        });

        // billingPlanUUID -> data.cashier of the plan's order still being paid
        s.route("saturn/{id}/billingPlan/pay-order/unpaid", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            Leases.Plan p = r.server.leases.plan(u, r.param("billingPlanUUID"));
            Billing.Order o = p == null ? null : r.server.billing.openOrder(p);
            return o == null ? Reply.fail(NO_ORDER) : Reply.ok("cashier", o.cashier(r.server.billing, false));
        });

        // billingPlanUUID: cancels the plan's order while nothing is paid
        s.route("saturn/{id}/billingPlan/cancel-order/unpaid", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            Leases.Plan p = r.server.leases.plan(u, r.param("billingPlanUUID"));
            Billing.Order o = p == null ? null : r.server.billing.openOrder(p);
            if (o == null) {
                return Reply.fail(NO_ORDER);
            }
            if (o.paidMoney.signum() > 0) {
                return Reply.fail(NO_CANCEL);
            }
            r.server.billing.cancel(o);
            return Reply.ok(null);
        });

        // billingPlanUUID -> data.billingPlanState
        s.route("saturn/{id}/billingPlan/state", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            Leases.Plan p = r.server.leases.plan(u, r.param("billingPlanUUID"));
            if (p == null) {
                return Reply.fail(BAD_LEASE);
            }
            Billing.Order o = r.server.billing.lastOrder(p);
            JSONObject st = new JSONObject(true);
            st.put("orderState", o == null ? 0 : o.orderState);
            st.put("payStatus", o == null ? 0 : o.payStatus);
            st.put("planState", p.planState);
            st.put("orderNo", o == null ? "" : o.orderNo);
            // a lease still without its contract photos is named, for the tenant to add them
            st.put("contractUUID", p.lease.state == Leases.STATE_WAIT_PERFECT ? p.lease.uuid : "");
            st.put("contractState", p.lease.state);
            st.put("needRealNameAudit", u.realNameState != User.CERT_SUCCESS);
            // while the bank's refusal stands, the lease's payee is named, to be corrected
            st.put("payeeId", o != null && o.payeeRefused ? p.lease.payeeId : 0);
            return Reply.ok("billingPlanState", st);
        });

        // orderId, amount -> data.prepayId (the Alipay trade number)
        s.route("saturn/netpay/{id}/alipay/prepay", r -> {
            Billing.PayRequest q = request(r, Billing.ALIPAY, null);
            return q == null ? refused(r) : Reply.ok("prepayId", q.id);
        });

        // orderId, amount -> data.prepayId, data.payRequestId (the WeChat order)
        s.route("saturn/wxpay/{id}/prepay", r -> {
            Billing.PayRequest q = request(r, Billing.WECHAT, null);
            if (q == null) {
                return refused(r);
            }
            JSONObject d = new JSONObject(true);
            d.put("prepayId", "wx" + q.tradeNo);
            d.put("payRequestId", q.id);
            return Reply.ok(d);
        });

        // orderId, amount -> data.payRequestId, data.tradeNo (a new card through the quick-pay SDK)
        s.route("luna/{id}/query-trade-no", r -> {
            Billing.PayRequest q = request(r, Billing.CARD, null);
            return q == null ? refused(r) : Reply.ok(trade(q));
        });

        // agreementId, orderId, amount -> data.payRequestId, data.tradeNo; an SMS code to the card's mobile
        s.route("luna/{id}/fast-verify-code", r -> {
            User u = r.pathUser();
            JSONObject card = u == null ? null : r.server.billing.agreement(u, r.param("agreementId"));
            if (card == null) {
                return Reply.fail(FAILURE);
            }
            Billing.PayRequest q = request(r, Billing.CARD, r.param("agreementId"));
            if (q == null) {
                return refused(r);
            }
            r.store.sendCode(card.getString("mobile"), FAST_PAY);
            return Reply.ok(trade(q));
        });

        // tradeNo, payRequestId, agreementId, verifyCode, orderId: the bound card's payment confirmed
        s.route("luna/{id}/fast-confirm-trade", r -> {
            User u = r.pathUser();
            Billing.PayRequest q = u == null ? null : r.server.billing.payRequest(u, r.param("payRequestId"));
            if (q == null) {
                q = u == null ? null : r.server.billing.payRequestByTradeNo(u, r.param("tradeNo"));
            }
            if (q == null || q.agreementId == null || !q.agreementId.equals(r.param("agreementId"))) {
                return Reply.fail(NO_ORDER);
            }
            int c = r.store.checkCode(r.server.billing.agreement(u, q.agreementId).getString("mobile"),
                    r.param("verifyCode"), FAST_PAY);
            if (c != Codes.SUCCESS) {
                return Reply.fail(c);
            }
            return confirm(r, q);
        });

        // orderId, payRequestId: whether the card or Alipay payment was taken
        s.route("luna/{id}/query-order-state", r -> {
            User u = r.pathUser();
            Billing.PayRequest q = u == null ? null : r.server.billing.payRequest(u, r.param("payRequestId"));
            if (q == null || !String.valueOf(q.order.id).equals(r.param("orderId"))) {
                return Reply.fail(NO_ORDER);
            }
            return confirm(r, q);
        });

        // GET ?prepay_id=..&payRequestId=..: whether the WeChat payment was taken -> data.cash_fee (fen)
        s.route("saturn/wxpay/{id}/queryorder", r -> {
            User u = r.pathUser();
            Billing.PayRequest q = u == null ? null : r.server.billing.payRequest(u, r.param("payRequestId"));
            if (q == null || !("wx" + q.tradeNo).equals(r.param("prepay_id"))) {
                return Reply.fail(NO_ORDER);
            }
            Reply unpaid = confirm(r, q);
            return q.done ? Reply.ok("cash_fee", q.amount.movePointRight(2).intValue()) : unpaid;
        });

        // -> data.noviceActivity: the novice tasks done
        s.route("saturn/{id}/novice-activity", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            JSONObject n = new JSONObject(true);
            n.put("realName", u.realNameState == User.CERT_SUCCESS);
            n.put("bindMobile", u.hasMobile());
            n.put("firstPay", r.server.billing.hasPaid(u));
            return Reply.ok("noviceActivity", n);
        });
    }

    /** A pay request of the path's user for orderId and amount; null when refused. */
    private static Billing.PayRequest request(Request r, String channel, String agreementId) {
        User u = r.pathUser();
        long orderId;
        try {
            orderId = Long.parseLong(r.param("orderId"));
        } catch (RuntimeException e) {
            return null;
        }
        return u == null ? null : r.server.billing.request(r.server.billing.order(u, orderId), r.param("amount"), channel, agreementId);
    }

    /** A pay request refused: no such order still being paid, or an amount not within what remains. */
    private static Reply refused(Request r) {
        Billing.Order o;
        try {
            o = r.server.billing.order(r.pathUser(), Long.parseLong(r.param("orderId")));
        } catch (RuntimeException e) {
            o = null;
        }
        return Reply.fail(o == null || !o.open() ? NO_ORDER : FAILURE);
    }

    private static JSONObject trade(Billing.PayRequest q) {
        JSONObject d = new JSONObject(true);
        d.put("payRequestId", q.id);
        d.put("tradeNo", q.tradeNo);
        return d;
    }

    /** Billing: the money is taken only when the server's paid switch is on. */
    private static Reply confirm(Request r, Billing.PayRequest q) {
        if (!q.done && (!r.server.paid || !q.order.open())) {
            return Reply.fail(FAILURE);
        }
        r.server.billing.confirm(q);
        if (q.order.orderState == Billing.ORDER_AUDITING) {
            r.pathUser().orderInReview();
        }
        return Reply.ok(null);
    }

    /** A money amount sent by the app ("" counts as 0); null when not a number or below 0. */
    static BigDecimal amount(String s) {
        try {
            BigDecimal a = s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
            return a.signum() < 0 ? null : a;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** UserDetail as the home screen caches it. */
}
