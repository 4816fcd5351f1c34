/*
 * Stand-in for the app's own backend (which can't be had here): the new generation's leases and
 * payee accounts, in memory. Payees (UserPayee JSON) per user; leases (the Contract and
 * ContractHouse JSON the app sends, and the payee) turned into billing plans by term and cycle, one
 * plan per billing cycle; the bank branches and residential compounds it can search. LeasePaths
 * serves them; other areas (paying, orders) read and change plans through the accessors here.
 */
package com.caltetix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Leases {

    /** PlanStateEnum, ContractStateEnum and ImgCategoryEnum codes, as the app reads them. */
    public static final int PLAN_UNPAID = 1;
    public static final int PLAN_PAID = 2;
    public static final int STATE_DELETED = 2;
    public static final int STATE_WAIT_AUDIT = 4;
    public static final int STATE_WAIT_PERFECT = 32;
    public static final int IMG_CONTRACT = 4;
    public static final int IMG_HOUSE = 300;
    /** BillingPlan.orderNo of a plan without an order; ArrivalTypeEnum.EMPTY. */
    public static final String NO_ORDER = "-1";
    public static final int ARRIVAL_EMPTY = -1;

    /** The UserPayee fields kept (the app's JSON also carries its computed getters). */
    private static final String[] PAYEE_FIELDS = {"autoId", "userType", "userId", "payeeAccountType", "orderType",
        "payeeType", "payeeName", "payeeBank", "payeeSubBankName", "payeeBankProvinceName", "payeeBankProvince",
        "payeeBankCityName", "payeeBankCity", "payeeCardNo", "payeePhone", "createIp", "bankName"};
    /** The ContractHouse fields kept. */
    private static final String[] HOUSE_FIELDS = {"uuid", "houseName", "addr", "provinceCode", "cityCode", "areaCode",
        "furniture", "createIp", "houseType", "hasHouseImg", "roomCount", "hallCount"};

    /** One billing plan: one billing cycle of a lease (BillingPlan). */
    public static final class Plan {
        public final long id;
        public final String uuid = UUID.randomUUID().toString();
        public final Lease lease;
        public final int cycleNum;
        public final Date begin;
        public final Date end;
        public final int months;
        public BigDecimal grossAmount;
        public BigDecimal paidMoney = BigDecimal.ZERO;
        public BigDecimal commission = BigDecimal.ZERO;
        public BigDecimal otherAmount = BigDecimal.ZERO;
        public String otherAmountDetails = "";
        public int arrivalType = ARRIVAL_EMPTY;
        public int planState = PLAN_UNPAID;
        public String orderNo = NO_ORDER;

        Plan(long id, Lease lease, int cycleNum, Date begin, Date end, int months) {
            this.id = id;
            this.lease = lease;
            this.cycleNum = cycleNum;
            this.begin = begin;
            this.end = end;
            this.months = months;
            this.grossAmount = lease.monthlyRental.multiply(BigDecimal.valueOf(months));
        }

        public boolean hasOrder() {
            return !NO_ORDER.equals(orderNo);
        }

        public boolean finishPaid() {
            return paidMoney.compareTo(grossAmount) >= 0 && grossAmount.signum() > 0;
        }

        /** "yyyy-MM-dd至yyyy-MM-dd": the app matches plans and cycles by this string. */
        public String beginEnd() {
            return day(begin) + "至" + day(end);
        }

        /** BillingPlan as the home screen and the plan paths read it. */
        public JSONObject toJson() {
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("uuid", uuid);
            o.put("contractUUID", lease.uuid);
            o.put("billingCycleNum", cycleNum);
            o.put("billingCycle", lease.billingCycle);
            o.put("paidMoney", paidMoney);
            o.put("orderNo", orderNo);
            o.put("grossAmount", grossAmount);
            o.put("commission", commission);
            o.put("otherAmount", otherAmount);
            o.put("otherAmountDetails", otherAmountDetails);
            o.put("arrivalType", arrivalType);
            o.put("planState", planState);
            o.put("planBegin", begin.getTime());
            o.put("owerId", lease.ownerId);
            o.put("planBeginEndDateString", beginEnd());
            o.put("type", lease.type);
            return o;
        }
    }

    /** One lease (contract) with its house, its payee's id and its billing plans. */
    public static final class Lease {
        public final String uuid;
        public final long ownerId;
        public final int type;
        public final int leaseTerm;
        public final int billingCycle;
        public final Date begin;
        public final boolean informPayee;
        public final boolean hasContractImg;
        public final String name;
        public BigDecimal monthlyRental;
        public long payeeId;
        public JSONObject house;
        public int state;
        public final List<Plan> plans = new ArrayList<Plan>();

        Lease(long ownerId, JSONObject contract, JSONObject house) throws Exception {
            uuid = contract.getString("uuid");
            this.ownerId = ownerId;
            type = contract.getIntValue("type");
            leaseTerm = contract.getIntValue("leaseTerm");
            billingCycle = contract.getIntValue("billingCycle");
            begin = new SimpleDateFormat("yyyy-MM-dd").parse(contract.getString("contractBegin"));
            informPayee = contract.getBooleanValue("informPayee");
            hasContractImg = contract.getBooleanValue("hasContractImg");
            name = contract.getString("name");
            monthlyRental = contract.getBigDecimal("monthlyRental");
            payeeId = contract.getLongValue("payeeId");
            this.house = house;
            state = hasContractImg ? STATE_WAIT_AUDIT : STATE_WAIT_PERFECT;
        }

        public String houseUuid() {
            return house.getString("uuid");
        }

        public String houseName() {
            return house.getString("houseName");
        }

        /** The plan the home screen shows: the first not paid in full (the last when all are). */
        public Plan currentPlan() {
            for (Plan p : plans) {
                if (!p.finishPaid()) {
                    return p;
                }
            }
            return plans.isEmpty() ? null : plans.get(plans.size() - 1);
        }

        public Plan plan(int cycleNum) {
            for (Plan p : plans) {
                if (p.cycleNum == cycleNum) {
                    return p;
                }
            }
            return null;
        }

        /** HomeData.beginEndDateList: billingCycleNum and beginEndDate of every plan. */
        public JSONArray cycles() {
            JSONArray a = new JSONArray();
            for (Plan p : plans) {
                JSONObject c = new JSONObject(true);
                c.put("billingCycleNum", String.valueOf(p.cycleNum));
                c.put("beginEndDate", p.beginEnd());
                a.add(c);
            }
            return a;
        }
    }

    /** One residential compound (Cell) with its position. */
    public static final class Compound {
        public final String name;
        public final String addr;
        public final String cityCode;
        public final String areaCode;
        public final double latitude;
        public final double longitude;

        Compound(String name, String addr, String cityCode, String areaCode, double latitude, double longitude) {
            this.name = name;
            this.addr = addr;
            this.cityCode = cityCode;
            this.areaCode = areaCode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public JSONObject toJson() {
            JSONObject o = new JSONObject(true);
            o.put("name", name);
            o.put("addr", addr);
            o.put("cityCode", cityCode);
            o.put("areaCode", areaCode);
            return o;
        }
    }

    private long nextPayeeId = 1;
    private long nextPlanId = 1;
    private final Map<Long, List<JSONObject>> payees = new HashMap<Long, List<JSONObject>>();
    private final Map<String, Lease> leases = new LinkedHashMap<String, Lease>();
    private final List<JSONObject> branches = new ArrayList<JSONObject>();
    private final List<Compound> compounds = new ArrayList<Compound>();

    public Leases() {
        // bank ids of marsbase/data/PayeeBankProvider; cities of the geo asset
        Object[][] banks = {{12, "建设银行"}, {16, "招商银行"}, {4, "工商银行"}, {9, "中国银行"}, {25, "华夏银行"}, {8, "北京银行"}};
        String[][] cities = {
            {"330000", "330100", "杭州", "西湖", "滨江", "武林"},
            {"110000", "110100", "北京", "海淀", "朝阳", "西单"},
            {"310000", "310100", "上海", "徐汇", "浦东", "南京路"},
            {"440000", "440300", "深圳", "南山", "福田", "罗湖"},
        };
        int id = 1;
        for (Object[] b : banks) {
            for (String[] c : cities) {
                for (int i = 3; i < c.length; i++) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", id);
                    o.put("branchId", id++);
                    o.put("bankId", b[0]);
                    o.put("branchName", b[1] + c[2] + c[i] + "支行");
                    o.put("provinceCode", c[0]);
                    o.put("cityCode", c[1]);
                    branches.add(o);
                }
            }
        }
        compounds.add(new Compound("翠苑一区", "西湖区文二路翠苑一区", "330100", "330106", 30.2870, 120.1330));
        compounds.add(new Compound("翠苑二区", "西湖区文三路翠苑二区", "330100", "330106", 30.2830, 120.1300));
        compounds.add(new Compound("星光国际公寓", "滨江区江南大道星光国际", "330100", "330108", 30.2100, 120.2120));
        compounds.add(new Compound("万科城市花园", "拱墅区莫干山路万科城市花园", "330100", "330105", 30.3100, 120.1400));
        compounds.add(new Compound("望京花园", "朝阳区望京街望京花园", "110100", "110105", 39.9960, 116.4700));
        compounds.add(new Compound("万柳书院", "海淀区万柳中路万柳书院", "110100", "110108", 39.9700, 116.2950));
        compounds.add(new Compound("徐汇新城", "徐汇区漕溪北路徐汇新城", "310100", "310104", 31.1900, 121.4380));
        compounds.add(new Compound("世纪花园", "浦东新区世纪大道世纪花园", "310100", "310115", 31.2280, 121.5300));
        compounds.add(new Compound("蛇口花园城", "南山区蛇口花园城", "440300", "440305", 22.4930, 113.9200));
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    // ---- payees

    /** The user's payees, oldest first (the list is live). */
    public List<JSONObject> payees(User u) {
        List<JSONObject> list = payees.get(u.id);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            payees.put(u.id, list);
        }
        return list;
    }

    public JSONObject payee(User u, long payeeId) {
        for (JSONObject p : payees(u)) {
            if (p.getLongValue("autoId") == payeeId) {
                return p;
            }
        }
        return null;
    }

    /** The lease's payee, or null. */
    public JSONObject payeeOf(Lease l) {
        for (JSONObject p : payees.getOrDefault(l.ownerId, new ArrayList<JSONObject>())) {
            if (p.getLongValue("autoId") == l.payeeId) {
                return p;
            }
        }
        return null;
    }

    /** Keeps a new payee from the app's UserPayee JSON; returns it with its new autoId. */
    public JSONObject addPayee(User u, JSONObject sent) {
        JSONObject p = keep(sent, PAYEE_FIELDS);
        p.put("autoId", nextPayeeId++);
        p.put("userId", u.id);
        payees(u).add(p);
        return p;
    }

    /** Overwrites a payee's fields from the app's UserPayee JSON, its autoId kept. */
    public void editPayee(User u, JSONObject payee, JSONObject sent) {
        long id = payee.getLongValue("autoId");
        payee.putAll(keep(sent, PAYEE_FIELDS));
        payee.put("autoId", id);
        payee.put("userId", u.id);
    }

    private static JSONObject keep(JSONObject sent, String[] fields) {
        JSONObject o = new JSONObject(true);
        for (String f : fields) {
            if (sent.containsKey(f)) {
                o.put(f, sent.get(f));
            }
        }
        return o;
    }

    // ---- leases and plans

    /** Stores a lease from the app's Contract and ContractHouse JSON and makes its billing plans. */
    public Lease create(User u, JSONObject contract, JSONObject house) throws Exception {
        Lease l = new Lease(u.id, contract, keep(house, HOUSE_FIELDS));
        if (l.house.getIntValue("houseType") == 0) {
            l.house.put("houseType", l.type);
        }
        Calendar c = Calendar.getInstance();
        int num = 1;
        for (int start = 0; start < l.leaseTerm; start += l.billingCycle) {
            int months = Math.min(l.billingCycle, l.leaseTerm - start);
            c.setTime(l.begin);
            c.add(Calendar.MONTH, start);
            Date from = c.getTime();
            c.setTime(l.begin);
            c.add(Calendar.MONTH, start + months);
            c.add(Calendar.DAY_OF_MONTH, -1);
            l.plans.add(new Plan(nextPlanId++, l, num++, from, c.getTime(), months));
        }
        leases.put(l.uuid, l);
        return l;
    }

    /** A lease's house replaced by the app's ContractHouse JSON; contract photos added since put it up for audit. */
    public void updateHouse(Request r, Lease l, JSONObject house) {
        l.house = keep(house, HOUSE_FIELDS);
        if (l.house.getIntValue("houseType") == 0) {
            l.house.put("houseType", l.type);
        }
        if (l.state == STATE_WAIT_PERFECT && !images(r, l.uuid, IMG_CONTRACT).isEmpty()) {
            l.state = STATE_WAIT_AUDIT;
        }
    }

    /** A lease by its uuid (null when unknown or another user's). */
    public Lease lease(User u, String uuid) {
        Lease l = uuid == null ? null : leases.get(uuid);
        return l == null || l.ownerId != u.id ? null : l;
    }

    /** The user's leases not deleted, oldest first. */
    public List<Lease> leasesOf(User u) {
        List<Lease> list = new ArrayList<Lease>();
        for (Lease l : leases.values()) {
            if (l.ownerId == u.id && l.state != STATE_DELETED) {
                list.add(l);
            }
        }
        return list;
    }

    /** Every plan of the user's leases not deleted. */
    public List<Plan> plansOf(User u) {
        List<Plan> list = new ArrayList<Plan>();
        for (Lease l : leasesOf(u)) {
            list.addAll(l.plans);
        }
        return list;
    }

    /** A plan of the user's by its uuid, or null. */
    public Plan plan(User u, String uuid) {
        for (Plan p : plansOf(u)) {
            if (p.uuid.equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    /** New monthly rent: plans without an order or payment are billed at it. */
    public void setMonthlyRental(Lease l, BigDecimal rental) {
        l.monthlyRental = rental;
        for (Plan p : l.plans) {
            if (!p.hasOrder() && p.paidMoney.signum() == 0) {
                p.grossAmount = rental.multiply(BigDecimal.valueOf(p.months));
            }
        }
    }

    /** ContractDetail of a lease: terms, contract and house images, house and payee. */
    public JSONObject detail(Request r, Lease l) {
        JSONObject d = new JSONObject(true);
        d.put("contractUUID", l.uuid);
        d.put("monthlyRental", l.monthlyRental);
        d.put("leaseTerm", l.leaseTerm);
        d.put("billingCycle", l.billingCycle);
        d.put("contractBegin", day(l.begin));
        // the app's ContractDetail reads the contract images under this spelling
        d.put("conteactImgList", images(r, l.uuid, IMG_CONTRACT));
        d.put("contractHouse", l.house);
        d.put("contractHouseImgList", images(r, l.houseUuid(), IMG_HOUSE));
        d.put("userPayee", payeeOf(l));
        return d;
    }

    /** ContractImg / ContractHouseImg: uuid and imgUrl of the images kept for this owner. */
    static JSONArray images(Request r, String ownerId, int category) {
        JSONArray a = new JSONArray();
        for (Store.Image im : r.store.images(ownerId, category)) {
            JSONObject o = new JSONObject(true);
            o.put("uuid", im.uuid);
            o.put("imgUrl", ImagePaths.url(r, im));
            a.add(o);
        }
        return a;
    }

    /** home-data's data: homeData (one row per lease, its current plan) and paidPlanList. */
    public JSONObject homeData(User u) {
        JSONArray rows = new JSONArray();
        JSONArray partlyPaid = new JSONArray();
        for (Lease l : leasesOf(u)) {
            Plan p = l.currentPlan();
            if (p == null) {
                continue;
            }
            JSONObject payee = payeeOf(l);
            JSONObject h = new JSONObject(true);
            h.put("houseName", l.houseName());
            h.put("beginEndDateList", l.cycles());
            h.put("billingPlan", p.toJson());
            h.put("contractState", l.state);
            h.put("payeeName", payee == null ? "" : payee.getString("payeeName"));
            rows.add(h);
            for (Plan q : l.plans) {
                if (q.hasOrder() && q.paidMoney.signum() > 0 && !q.finishPaid()) {
                    partlyPaid.add(q.uuid);
                }
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("homeData", rows);
        d.put("paidPlanList", partlyPaid);
        return d;
    }

    // ---- bank branches and compounds

    /** The branches of a bank in a city (BankBranch). */
    public JSONArray branches(int bankId, String provinceCode, String cityCode) {
        JSONArray a = new JSONArray();
        for (JSONObject b : branches) {
            if (b.getIntValue("bankId") == bankId && b.getString("cityCode").equals(cityCode)
                    && (provinceCode == null || b.getString("provinceCode").equals(provinceCode))) {
                a.add(b);
            }
        }
        return a;
    }

    /** Compounds whose name holds this text. */
    public List<Compound> compoundsNamed(String text) {
        List<Compound> list = new ArrayList<Compound>();
        for (Compound c : compounds) {
            if (c.name.contains(text)) {
                list.add(c);
            }
        }
        return list;
    }

    /** The compounds nearest this position, nearest first (at most five, within 5 km). */
    public List<Compound> compoundsNear(final double latitude, final double longitude) {
        List<Compound> list = new ArrayList<Compound>();
        for (Compound c : compounds) {
            if (km(c, latitude, longitude) <= 5) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingDouble(c -> km(c, latitude, longitude)));
        return list.size() > 5 ? list.subList(0, 5) : list;
    }

    private static double km(Compound c, double lat, double lon) {
        double dy = (c.latitude - lat) * 111.0;
        double dx = (c.longitude - lon) * 111.0 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dx * dx + dy * dy);
    }
}
