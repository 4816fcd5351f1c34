/*
 * Stand-in for the app's own backend (which can't be had here): the old generation's order and
 * card payment paths (activity/order/*, activity/pay/*): cancelling an order, its rent papers, a
 * corrected payee, the quick-pay cards and trades (a saved card's trade confirmed with the SMS code
 * sent to its mobile) and the confirmation of a payment. Taking money is billing: processnetpay
 * answers unpaid unless the server's paid flag is set; a paid trade adds a payment to the order.
 * State in OldRent. Multipart POST with the wap cookie in, {"code":1,"msg":..,"data":..} out.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OldPayPaths implements Paths {

    /** PayChannelEnum.QUICKPAYMENT; RealNameStateEnum.Pass. */
    static final int QUICK_PAYMENT = 4;
    static final int REAL_NAME_PASS = 4;

    @Override
    public void register(StubServer s) {
        // orderId, excludeRentData -> data order payload; a paid part is to be refunded
        s.route("order/cancelorder.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            OldRent.Order o = r.server.oldRent.order(u, r.intParam("orderId", 0));
            int state = o == null ? 0 : o.order.getIntValue("orderState");
            if (state != OldRent.ORDER_NOMAL && state != OldRent.ORDER_AUDITING) {
                return Reply.oldFail("该订单不能取消");
            }
            boolean paid = o.paid().signum() > 0;
            OldRent.state(o, OldRent.ORDER_USER_CANCLE, paid ? OldRent.CAPITAL_WITHDRAWING : o.order.getIntValue("capitalState"));
            o.order.put("cancelTime", OldRent.now());
            return Reply.oldOk(r.server.oldRent.payload(r.store, o));
        });

        // orderImgIds [imgId], orderId: the order's rent papers
        s.route("payrent/saveorderupload.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            OldRent.Order o = r.server.oldRent.order(u, r.intParam("orderId", 0));
            List<Integer> ids = new ArrayList<Integer>();
            for (Object id : OldRentPaths.array(r.param("orderImgIds"))) {
                Store.Image im = r.store.images.get(((Number) id).intValue());
                if (im != null && !im.deleted && String.valueOf(o == null ? "" : o.id).equals(im.ownerId)) {
                    ids.add(im.id);
                }
            }
            if (o == null || o.rent.getIntValue("isNeedRentImg") != 1 || ids.isEmpty()) {
                return Reply.oldFail(o == null ? "订单不存在" : "请上传租房资料照片");
            }
            o.images.addAll(ids);
            o.rent.put("isNeedRentImg", 0);
            o.rent.put("modifyTime", OldRent.now());
            return Reply.oldOk(null);
        });

        // orderRecord {orderId, payee fields}, excludeRentData -> data order payload
        s.route("payrent/savemodifypayee.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            JSONObject sent = JSON.parseObject(r.param("orderRecord"));
            OldRent.Order o = sent == null ? null : r.server.oldRent.order(u, sent.getLongValue("orderId"));
            String cardNo = sent == null ? null : sent.getString("payeeCardNo");
            if (o == null || o.mark == null || o.mark.getIntValue("modifyPayeeState") != 2) {
                return Reply.oldFail("该订单无需修改收款人");
            }
            if (cardNo == null || !cardNo.matches("[1-9]\\d{8,22}") || OldRent.bank(r.store, sent.getIntValue("payeeBankId")) == null
                    || sent.getString("payeeName") == null || sent.getString("payeeName").trim().isEmpty()) {
                return Reply.oldFail("收款账号有误");
            }
            for (String k : new String[] {"payeeType", "payeeName", "payeePhone", "payeeBankId", "payeeSubbranch",
                    "isInformPayee", "payeeBankProvince", "payeeBankCity", "payeeCardNo"}) {
                o.order.put(k, sent.get(k));
            }
            o.order.put("modifyTime", OldRent.now());
            o.mark.put("modifyPayeeState", 4);
            o.mark.put("modifyTime", OldRent.now());
            return Reply.oldOk(r.server.oldRent.payload(r.store, o));
        });

        // -> data.AgreementList: the user's bound quick-pay cards
        s.route("onetouch/cardlist.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            List<JSONObject> cards = r.server.oldRent.cards.get(u.id);
            JSONObject d = new JSONObject(true);
            d.put("AgreementList", new JSONArray(cards == null ? new ArrayList<Object>() : new ArrayList<Object>(cards)));
            return Reply.oldOk(d);
        });

        // orderId, payAmount [, idCard] -> data.tradeNo, data.orderId (the pay request id)
        s.route("onetouch/newtrade.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            OldRent.Order o = r.server.oldRent.order(u, r.intParam("orderId", 0));
            Double amount = OldRentPaths.number(r.param("payAmount"));
            if (o == null || o.order.getIntValue("orderState") != OldRent.ORDER_NOMAL) {
                return Reply.oldFail("该订单无需支付");
            }
            if (amount == null || amount <= 0 || BigDecimal.valueOf(amount).compareTo(o.amount().subtract(o.paid())) > 0) {
                return Reply.oldFail("支付金额有误");
            }
            OldRent.Trade t = r.server.oldRent.newTrade(o, new BigDecimal(r.param("payAmount")));
            JSONObject d = new JSONObject(true);
            d.put("tradeNo", t.tradeNo);
            d.put("orderId", t.payRequestId);
            return Reply.oldOk(d);
        });

        // busi_agreement, pay_agreement, tradeno: an SMS code to the saved card's mobile
        s.route("onetouch/verifycode.htm", r -> {
            User u = r.signedIn();
            OldRent.Trade t = r.server.oldRent.trades.get(r.param("tradeno"));
            JSONObject card = card(r, u);
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            if (t == null || t.order.userId != u.id || card == null) {
                return Reply.oldFail("交易不存在");
            }
            t.card = card;
            r.store.sendCode(card.getString("Mobile"), "quick-pay");
            return Reply.oldOk(null);
        });

        // busi_agreement, pay_agreement, tradeno, verify_code: the trade is confirmed
        s.route("onetouch/confirmtrade.htm", r -> {
            User u = r.signedIn();
            OldRent.Trade t = r.server.oldRent.trades.get(r.param("tradeno"));
            JSONObject card = card(r, u);
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            if (t == null || t.order.userId != u.id || card == null || t.card != card) {
                return Reply.oldFail("交易不存在");
            }
            int c = r.store.checkCode(card.getString("Mobile"), r.param("verify_code"), "quick-pay");
            if (c != Codes.SUCCESS) {
                return Reply.oldFail(c == Codes.NO_CODE_SENT ? "请先获取验证码" : "验证码错误");
            }
            t.confirmed = true;
            return Reply.oldOk(null);
        });

        // orderId, payRequestId [, username, idCard] -> data order payload and userPersonal once paid
        s.route("payrent/processnetpay.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            OldRent.Trade t = r.server.oldRent.tradeByRequest(String.valueOf(r.param("payRequestId")));
            if (t == null || t.order.userId != u.id || t.order.id != r.intParam("orderId", 0)
                    || t.card != null && !t.confirmed) {
                return Reply.oldFail("交易不存在");
            }
            if (!t.paid) {
                if (!r.server.paid) {
                    return Reply.oldFail("银行未确认扣款，支付未成功");
                }
                t.paid = true;
                r.server.oldRent.pay(t.order, t.amount, u.id, QUICK_PAYMENT);
                if (t.order.order.getIntValue("orderState") == OldRent.ORDER_AUDITING) {
                    u.orderInReview();
                }
                if (!r.blank("username") && !r.blank("idCard")) {
                    u.name = r.param("username");
                    u.credentialNo = r.param("idCard");
                    u.realNameState = REAL_NAME_PASS;
                }
            }
            JSONObject d = r.server.oldRent.payload(r.store, t.order);
            d.put("userPersonal", u.userPersonal());
            return Reply.oldOk(d);
        });
    }

    /** The signed-in user's saved card with these agreements, or null. */
    private static JSONObject card(Request r, User u) {
        List<JSONObject> cards = u == null ? null : r.server.oldRent.cards.get(u.id);
        for (JSONObject c : cards == null ? new ArrayList<JSONObject>() : cards) {
            if (c.getString("BusiAgreement").equals(r.param("busi_agreement"))
                    && c.getString("PayAgreement").equals(r.param("pay_agreement"))) {
                return c;
            }
        }
        return null;
    }
}
