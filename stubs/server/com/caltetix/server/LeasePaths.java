/*
 * Stand-in for the app's own backend (which can't be had here): the new generation's lease and
 * payee paths (activitys/payrent/*, ShowPictureActivity, views/GridViewPhoto): payees, leases made
 * into billing plans, lease detail and edits, bank branch and compound search, image delete. State
 * in Leases. Form POST in, {"code":0,"data":{..}} out.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

public class LeasePaths implements Paths {

    /** RequestResultEnum codes: -100 server busy, -1000 wrong payee, -3000 lease state wrong. */
    static final int FAILURE = -100;
    static final int BAD_PAYEE = -1000;
    static final int BAD_LEASE = -3000;
    /** PayeeEditTypeEnum.SYSTEM: the edit the progress screen opens for a payee the bank refused. */
    static final int SYSTEM_EDIT = 1;

    @Override
    public void register(StubServer s) {
        // the user's payees -> data.payeeList
        s.route("saturn/{id}/user-payee/list", r -> {
            User u = r.pathUser();
            return u == null ? Reply.fail(Codes.ACCOUNT_NOT_EXIST) : Reply.ok("payeeList", r.server.leases.payees(u));
        });

        // payeeId -> data.userPayee
        s.route("service/{id}/user-payee/get", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            JSONObject p = r.server.leases.payee(u, r.intParam("payeeId", 0));
            return p == null ? Reply.fail(BAD_PAYEE) : Reply.ok("userPayee", p);
        });

        // userPayee (UserPayee JSON) -> data.payeeId
        s.route("service/{id}/user-payee/create", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            JSONObject sent = json(r, "userPayee");
            if (!payeeOk(sent)) {
                return Reply.fail(BAD_PAYEE);
            }
            return Reply.ok("payeeId", r.server.leases.addPayee(u, sent).getLongValue("autoId"));
        });

        // userPayee (with its autoId), contractUUID, payeeEditType
        s.route("service/{id}/user-payee/edit", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            JSONObject sent = json(r, "userPayee");
            JSONObject p = sent == null ? null : r.server.leases.payee(u, sent.getLongValue("autoId"));
            if (p == null || !payeeOk(sent)) {
                return Reply.fail(BAD_PAYEE);
            }
            r.server.leases.editPayee(u, p, sent);
            Leases.Lease l = r.server.leases.lease(u, r.param("contractUUID"));
            if (l != null) {
                l.payeeId = p.getLongValue("autoId");
                if (r.intParam("payeeEditType", 0) == SYSTEM_EDIT) {
                    r.server.billing.payeeCorrected(l);
                }
            }
            return Reply.ok(null);
        });

        // contract (Contract JSON), contractHouse (ContractHouse JSON): a lease and its plans
        s.route("saturn/{id}/contract/create", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            JSONObject contract = json(r, "contract");
            JSONObject house = json(r, "contractHouse");
            if (contract == null || house == null || contract.getString("uuid") == null
                    || r.server.leases.lease(u, contract.getString("uuid")) != null
                    || contract.getIntValue("leaseTerm") <= 0 || contract.getIntValue("billingCycle") <= 0
                    || contract.getBigDecimal("monthlyRental") == null || contract.getBigDecimal("monthlyRental").signum() <= 0) {
                return Reply.fail(BAD_LEASE);
            }
            if (r.server.leases.payee(u, contract.getLongValue("payeeId")) == null) {
                return Reply.fail(BAD_PAYEE);
            }
            r.server.leases.create(u, contract, house);
            return Reply.ok(null);
        });

        // contractUUID -> data.contractDetail
        s.route("saturn/{id}/contract/detail", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            Leases.Lease l = r.server.leases.lease(u, r.param("contractUUID"));
            return l == null ? Reply.fail(BAD_LEASE) : Reply.ok("contractDetail", r.server.leases.detail(r, l));
        });

        // contractUUID, contractHouse: the house (and photos added since) of a lease
        s.route("saturn/{id}/contract-house/update", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            Leases.Lease l = r.server.leases.lease(u, r.param("contractUUID"));
            JSONObject house = json(r, "contractHouse");
            if (l == null || house == null) {
                return Reply.fail(BAD_LEASE);
            }
            r.server.leases.updateHouse(r, l, house);
            return Reply.ok(null);
        });

        // contractUUID, monthlyRental
        s.route("saturn/{id}/contract/monthly-rental/update", r -> {
            User u = r.pathUser();
            if (u == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            Leases.Lease l = r.server.leases.lease(u, r.param("contractUUID"));
            BigDecimal rental;
            try {
                rental = new BigDecimal(r.param("monthlyRental"));
            } catch (RuntimeException e) {
                rental = null;
            }
            if (l == null || rental == null || rental.signum() <= 0) {
                return Reply.fail(BAD_LEASE);
            }
            r.server.leases.setMonthlyRental(l, rental);
            return Reply.ok(null);
        });

        // bankId, provinceCode, cityCode -> data.bankBranchList
        s.route("saturn/{id}/search-bank-branch", r -> {
            if (r.pathUser() == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            return Reply.ok("bankBranchList", r.server.leases.branches(r.intParam("bankId", 0),
                    r.param("provinceCode"), r.param("cityCode")));
        });

        // cellName, or latitude and longitude -> data.cellList
        s.route("saturn/{id}/search-community", r -> {
            if (r.pathUser() == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            List<Leases.Compound> found;
            if (!r.blank("cellName")) {
                found = r.server.leases.compoundsNamed(r.param("cellName"));
            } else {
                try {
                    found = r.server.leases.compoundsNear(Double.parseDouble(r.param("latitude")),
                            Double.parseDouble(r.param("longitude")));
                } catch (RuntimeException e) {
                    return Reply.fail(FAILURE);
                }
            }
            JSONArray a = new JSONArray();
            for (Leases.Compound c : found) {
                a.add(c.toJson());
            }
            return Reply.ok("cellList", a);
        });

        // imageCategory, imageUUID
        Handler deleteImage = r -> {
            if (r.pathUser() == null) {
                return Reply.fail(Codes.ACCOUNT_NOT_EXIST);
            }
            for (Store.Image im : r.store.images.values()) {
                if (!im.deleted && im.uuid.equals(r.param("imageUUID"))) {
                    im.deleted = true;
                    return Reply.ok(null);
                }
            }
            return Reply.fail(FAILURE);
        };
        s.route("app/{id}/delete-image", deleteImage);
        s.route("saturn/{id}/delete-image", deleteImage);

        // the home screen's leases (minimal, computed from the leases, until the home paths serve it)
        s.route("saturn/{id}/home-data", r -> {
            User u = r.pathUser();
            return u == null ? Reply.fail(Codes.ACCOUNT_NOT_EXIST) : Reply.ok(r.server.leases.homeData(u));
        });
    }

    /** A JSON object parameter, or null when absent or not JSON. */
    static JSONObject json(Request r, String name) {
        try {
            return JSON.parseObject(r.param(name));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean payeeOk(JSONObject p) {
        return p != null && p.getString("payeeName") != null && !p.getString("payeeName").isEmpty() && p.getIntValue("payeeBank") != 0
                && p.getString("payeeCardNo") != null && p.getString("payeeCardNo").length() >= 15;
    }
}
