/*
 * Stand-in for the app's own backend (which can't be had here): the new generation's order and
 * lease list paths (order/MyOrder and its three tabs, OrderDetail, TradingStatus, PayProof,
 * mine/MyContract): the user's orders a page at a time, an order's detail, paying it again,
 * cancelling it, its payments and voucher; the user's leases and deleting one. Computed from the
 * orders in Billing and the leases in Leases. Form POST in, {"code":0,"data":{..}} out.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderPaths implements Paths {

    /** OrderBriefTypeEnum: the three tabs. */
    static final int ALL = 0;
    static final int PROCESSING = 1;
    /** RequestResultEnum: a lease with orders still being paid can't be deleted. */
    static final int LEASE_HAS_OPEN_ORDERS = -100000;

    @Override
    public void register(StubServer s) {
        // startIndex, size, type -> data.orderBriefList: newest first; in progress = still being paid
        s.route("saturn/{id}/orderBrief", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            int type = r.intParam("type", ALL);
            List<Billing.Order> list = new ArrayList<Billing.Order>();
            for (Billing.Order o : r.server.billing.ordersOf(u)) {
                if (type == ALL || (type == PROCESSING) == o.open()) {
                    list.add(o);
                }
            }
            int from = Math.max(0, r.intParam("startIndex", 0));
            int to = Math.min(list.size(), from + Math.max(0, r.intParam("size", 10)));
            JSONArray a = new JSONArray();
            for (Billing.Order o : from < to ? list.subList(from, to) : new ArrayList<Billing.Order>()) {
                JSONObject b = new JSONObject(true);
                b.put("orderName", o.name());
                b.put("createTime", Billing.time(o.createTime));
                b.put("amountMoney", o.amount());
                b.put("orderState", o.orderState);
                b.put("capitalState", o.payStatus);
                b.put("orderNo", o.orderNo);
                b.put("type", o.plan.lease.type);
                a.add(b);
            }
            return Reply.ok("orderBriefList", a);
        });

        // orderNo -> data.orderDetail
        s.route("saturn/{id}/orderDetail", r -> {
            Billing.Order o = order(r);
            if (o == null) {
                return Reply.fail(BillingPaths.NO_ORDER);
            }
            JSONObject payee = payee(r, o);
            JSONObject d = new JSONObject(true);
            d.put("orderId", o.id);
            d.put("orderNo", o.orderNo);
            d.put("amountMoney", o.amount());
            d.put("paidMoney", o.paidMoney);
            d.put("payeeName", payee.getString("payeeName"));
            d.put("payeeBankId", payee.getIntValue("payeeBank"));
            d.put("arrivalType", o.arrivalType);
            d.put("payeeCardNo", payee.getString("payeeCardNo"));
            d.put("payMonthBegin", Leases.day(o.plan.begin));
            d.put("payMonthEnd", Leases.day(o.plan.end));
            d.put("handleMoney", o.handleMoney);
            d.put("disCountAmount", o.discount);
            d.put("createTime", Billing.time(o.createTime));
            d.put("houseAddr", o.plan.lease.house.getString("addr"));
            d.put("orderState", o.orderState);
            d.put("payStatus", o.payStatus);
            // paid in full, its lease still without contract photos: asked for while it is checked
            d.put("contractUUID", o.orderState == Billing.ORDER_AUDITING
                    && o.plan.lease.state == Leases.STATE_WAIT_PERFECT ? o.plan.lease.uuid : "");
            return Reply.ok("orderDetail", d);
        });

        // orderNo -> data.cashier of the order still being paid
        s.route("saturn/{id}/order/pay", r -> {
            Billing.Order o = order(r);
            return o == null || !o.open() ? Reply.fail(BillingPaths.NO_ORDER) : Reply.ok("cashier", o.cashier(r.server.billing, false));
        });

        // orderId: cancelled until the back office has passed it
        s.route("saturn/{id}/order/cancel", r -> {
            User u = r.pathUser();
            Billing.Order o;
            try {
                o = u == null ? null : r.server.billing.order(u, Long.parseLong(r.param("orderId")));
            } catch (RuntimeException e) {
                o = null;
            }
            if (o == null) {
                return Reply.fail(BillingPaths.NO_ORDER);
            }
            if (o.orderState != Billing.ORDER_AWAIT && o.orderState != Billing.ORDER_AUDITING) {
                return Reply.fail(BillingPaths.NO_CANCEL);
            }
            r.server.billing.cancel(o);
            return Reply.ok(null);
        });

        // orderNo -> data.tradingStatus: the payments and the times of each step
        s.route("saturn/{id}/order/trading-status", r -> {
            Billing.Order o = order(r);
            if (o == null) {
                return Reply.fail(BillingPaths.NO_ORDER);
            }
            JSONArray payments = new JSONArray();
            for (Billing.Payment p : o.payments) {
                Calendar arrival = Calendar.getInstance();
                arrival.setTime(p.time);
                arrival.add(Calendar.DAY_OF_MONTH, o.arrivalType == Billing.TODAY ? 0 : o.arrivalType == Billing.NEXT_DAY ? 1 : 5);
                JSONObject b = new JSONObject(true);
                b.put("channelName", p.channel);
                b.put("amountMoney", p.amount);
                b.put("arrivalTime", new SimpleDateFormat("yyyy-MM-dd").format(arrival.getTime()));
                payments.add(b);
            }
            JSONObject t = new JSONObject(true);
            t.put("orderPaymentBriefList", payments);
            t.put("orderStatus", o.orderState);
            t.put("captialStatus", o.payStatus);
            t.put("createTime", Billing.time(o.createTime));
            t.put("payedTime", Billing.time(o.payedTime));
            t.put("payoutTime", Billing.time(o.payoutTime));
            return Reply.ok("tradingStatus", t);
        });

        // orderNo -> data.paymentVoucher of an order paid in full
        s.route("saturn/{id}/order/payment-voucher", r -> {
            Billing.Order o = order(r);
            if (o == null || o.payedTime == null) {
                return Reply.fail(BillingPaths.NO_ORDER);
            }
            JSONObject payee = payee(r, o);
            String card = payee.getString("payeeCardNo");
            User u = r.pathUser();
            JSONObject v = new JSONObject(true);
            v.put("orderNo", o.orderNo);
            v.put("payeeName", payee.getString("payeeName"));
            v.put("payeeBankId", payee.getIntValue("payeeBank"));
            v.put("payeeLastFourCardNo", card.substring(card.length() - 4));
            v.put("amountMoney", o.amount());
            v.put("handleMoney", o.handleMoney);
            v.put("payerName", u.name != null && !u.name.isEmpty() ? u.name : u.loginCode);
            v.put("orderState", o.orderState);
            v.put("capitalState", o.payStatus);
            v.put("createTime", Billing.time(o.createTime));
            v.put("payedTime", Billing.time(o.payedTime));
            v.put("payoutTime", Billing.time(o.payoutTime));
            return Reply.ok("paymentVoucher", v);
        });

        // -> data.contractBriefList: the user's leases
        s.route("service/{id}/contract/brief-list", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            JSONArray a = new JSONArray();
            for (Leases.Lease l : r.server.leases.leasesOf(u)) {
                JSONObject payee = r.server.leases.payeeOf(l);
                JSONObject b = new JSONObject(true);
                b.put("contractState", l.state);
                b.put("contractUUID", l.uuid);
                b.put("contractType", l.type);
                b.put("contractName", l.houseName());
                b.put("addr", l.house.getString("addr"));
                b.put("payeeName", payee == null ? "" : payee.getString("payeeName"));
                a.add(b);
            }
            return Reply.ok("contractBriefList", a);
        });

        // contractUUID: deleted unless it has orders still being paid
        s.route("service/{id}/contract/delete", r -> {
            User u = r.pathUser();
            Leases.Lease l = u == null ? null : r.server.leases.lease(u, r.param("contractUUID"));
            if (l == null || l.state == Leases.STATE_DELETED) {
                return Reply.fail(BillingPaths.BAD_LEASE);
            }
            for (Leases.Plan p : l.plans) {
                if (r.server.billing.openOrder(p) != null) {
                    return Reply.fail(LEASE_HAS_OPEN_ORDERS);
                }
            }
            l.state = Leases.STATE_DELETED;
            return Reply.ok(null);
        });
    }

    /** The path user's order named by orderNo, or null. */
    private static Billing.Order order(Request r) {
        User u = r.pathUser();
        return u == null ? null : r.server.billing.order(u, r.param("orderNo"));
    }

    private static JSONObject payee(Request r, Billing.Order o) {
        JSONObject p = r.server.leases.payeeOf(o.plan.lease);
        return p == null ? new JSONObject() : p;
    }
}
