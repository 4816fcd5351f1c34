/*
 * Stand-in for the app's own backend (which can't be had here): the old generation's payee and
 * pay-rent order paths (activity/account/*ChargeAccount*, activity/rent/*, HouseHomeActivity):
 * payees per user, bank branches and compounds, rent rates, saving an order, removing a house.
 * State in OldRent. Multipart POST with the wap cookie in, {"code":1,"msg":..,"data":..} out.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OldRentPaths implements Paths {

    @Override
    public void register(StubServer s) {
        // excludeList [{autoId, modifyTime}] -> data [payee], less those the app holds unchanged
        s.route("account/getuserpayeelist.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            Map<Long, String> held = new HashMap<Long, String>();
            for (Object o : array(r.param("excludeList"))) {
                JSONObject e = (JSONObject) o;
                held.put(e.getLongValue("autoId"), String.valueOf(e.get("modifyTime")));
            }
            JSONArray a = new JSONArray();
            for (JSONObject p : r.server.oldRent.payees(u)) {
                String time = held.get(p.getLongValue("autoId"));
                if (time == null || !time.startsWith(p.getString("modifyTime"))) {
                    a.add(p);
                }
            }
            return Reply.oldOk(a);
        });

        // autoId (0 = new), payeeName, payeeBankId, payeeCardNo, payeeBankProvinceCode,
        // payeeBankCityCode, payeeBankBranch -> data payee
        s.route("account/saveuserpayee.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            long autoId = r.intParam("autoId", 0);
            JSONObject mine = r.server.oldRent.payees.get(autoId);
            String cardNo = r.param("payeeCardNo");
            int bankId = r.intParam("payeeBankId", 0);
            if (autoId > 0 && (mine == null || mine.getLongValue("userId") != u.id)) {
                return Reply.oldFail("账号不存在");
            }
            if (r.blank("payeeName") || cardNo == null || !cardNo.matches("[1-9]\\d{8,22}")) {
                return Reply.oldFail("请输入正确的收款人姓名和银行卡号");
            }
            if (OldRent.bank(r.store, bankId) == null || r.blank("payeeBankProvinceCode") || r.blank("payeeBankCityCode")) {
                return Reply.oldFail("请选择开户银行及所在地");
            }
            JSONObject same = r.server.oldRent.payeeByCard(u, cardNo);
            if (same != null && same != mine) {
                return Reply.oldFail("该银行卡号已存在");
            }
            return Reply.oldOk(r.server.oldRent.savePayee(u, autoId, r.param("payeeName"), bankId, cardNo,
                    r.param("payeeBankProvinceCode"), r.param("payeeBankCityCode"), r.param("payeeBankBranch")));
        });

        // id: the payee is marked deleted
        s.route("account/deluserpayee.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            JSONObject p = r.server.oldRent.payees.get((long) r.intParam("id", 0));
            if (p == null || p.getLongValue("userId") != u.id || p.getIntValue("isDeleted") == 1) {
                return Reply.oldFail("账号不存在");
            }
            p.put("isDeleted", 1);
            p.put("modifyTime", OldRent.now());
            return Reply.oldOk(null);
        });

        // bankId, excludeList [{branchId, modifyTime}], provinceCode, cityCode -> data.branchList
        s.route("general/getbankbranchlist.htm", r -> {
            Map<Long, Boolean> held = new HashMap<Long, Boolean>();
            for (Object o : array(r.param("excludeList"))) {
                held.put(((JSONObject) o).getLongValue("branchId"), true);
            }
            JSONArray a = new JSONArray();
            for (JSONObject b : r.server.oldRent.branches(r.store, r.intParam("bankId", 0), r.param("provinceCode"),
                    r.param("cityCode"))) {
                if (!held.containsKey(b.getLongValue("branchId"))) {
                    a.add(b);
                }
            }
            JSONObject d = new JSONObject(true);
            d.put("branchList", a);
            return Reply.oldOk(d);
        });

        // cellName, or gpsLongitude and gpsLatitude -> data.cellList, data.searchCellName
        s.route("general/getcelllist.htm", r -> {
            String name = r.param("cellName");
            JSONObject d = new JSONObject(true);
            d.put("cellList", r.server.oldRent.cells(name, number(r.param("gpsLatitude")), number(r.param("gpsLongitude"))));
            d.put("searchCellName", name == null ? "" : name);
            return Reply.oldOk(d);
        });

        // orderId, payMonthBegin, payMonthEnd, orderMoney -> data.t1Rate, data.t1RateDiscount
        s.route("payrent/getrentrate.htm", r -> {
            if (r.signedIn() == null) {
                return Reply.oldNotSignedIn();
            }
            Date begin = OldRent.parseDay(r.param("payMonthBegin"));
            Date end = OldRent.parseDay(r.param("payMonthEnd"));
            if (begin == null || end == null || number(r.param("orderMoney")) == null) {
                return Reply.oldFail("付租期或金额有误");
            }
            JSONObject d = new JSONObject(true);
            d.put("t1Rate", OldRent.T1_RATE);
            d.put("t1RateDiscount", OldRent.discount(begin, end));
            return Reply.oldOk(d);
        });

        // rentData {orderRecord, rentRecord, rentHouse, orderImgIdList, houseImgIdList} -> data order payload
        s.route("payrent/saverentdata.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            String[] why = new String[1];
            OldRent.Order o = r.server.oldRent.saveOrder(r.store, u, JSON.parseObject(r.param("rentData")), why);
            return o == null ? Reply.oldFail(why[0]) : Reply.oldOk(r.server.oldRent.payload(r.store, o));
        });

        // houseId: the user's house is marked deleted
        s.route("payrent/removerenthouse.htm", r -> {
            User u = r.signedIn();
            if (u == null) {
                return Reply.oldNotSignedIn();
            }
            JSONObject h = r.server.oldRent.houses.get((long) r.intParam("houseId", 0));
            if (h == null || h.getLongValue("creatorId") != u.id) {
                return Reply.oldFail("房源不存在");
            }
            h.put("isDeleted", 1);
            h.put("modifyTime", OldRent.now());
            return Reply.oldOk(null);
        });
    }

    static JSONArray array(String text) {
        try {
            JSONArray a = JSON.parseArray(text);
            return a == null ? new JSONArray() : a;
        } catch (RuntimeException e) {
            return new JSONArray();
        }
    }

    static Double number(String text) {
        try {
            return new BigDecimal(text.trim()).doubleValue();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
