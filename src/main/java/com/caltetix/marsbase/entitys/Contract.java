/*
 * A Cloneable lease record whose fields start with usable defaults: a random UUID, the default
 * name, house type, zero rent, a 12-month term, monthly billing, today's date as the begin and
 * created strings, and a Calendar for the current moment. checkContract validates the fields in a
 * fixed order and throws CheckException carrying a CheckResultEnum code and message, and
 * checkMonthyRental reuses its two rent checks. The init methods restore the defaults, and the
 * formatting methods build display text. saveLeaseTermAndBeginTime is the only place that keeps
 * beginRentCalendar and the contractBegin string in step, and checkContract reads the calendar.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.BillingCycleEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.ContractTypeEnum;
import com.caltetix.marsbase.enums.NoticePayeeEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.utils.CalendarDateUtil;
import com.caltetix.marsbase.utils.DateUtil;
import com.caltetix.marsbase.utils.StringUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class Contract implements Cloneable {
    private long id;
    /**
     * Each new instance gets a random UUID. A clone keeps the same UUID, and
     * ContractDetail.getContractInfo overwrites it with the value from the server.
     */
    private String uuid = UUID.randomUUID().toString();
    private String name = "我的租约";
    private int type = ContractTypeEnum.HOUSE.getCode();
    private long ownerId;
    private long payeeId;
    private String houseUUID;
    private BigDecimal monthlyRental = new BigDecimal("0");
    /**
     * INIT_LEASE_TERM is a compile-time constant, so it may be used here even though it is
     * declared further down.
     */
    private int leaseTerm = INIT_LEASE_TERM;
    private int billingCycle = BillingCycleEnum.MONTHLY.getCode();
    private boolean hasContractImg = true;
    private boolean informPayee = true;      //是否通知收款人
    /**
     * Both dates are stored as yyyy-MM-dd strings of the construction day.
     * getCalendarOfContractBegin parses the same pattern back.
     */
    private String contractBegin = DateUtil.format(new Date(),"yyyy-MM-dd");
    private String createdTime = DateUtil.format(new Date(),"yyyy-MM-dd");
    private String createdIp;
    private String modifiedTime;
    private String modifiedIp;
    private int modifiedCount;
    private int contractState;
    /**
     * Holds the construction moment and is replaced only by saveLeaseTermAndBeginTime.
     * setContractBegin and initContractBegin leave it unchanged, yet checkContract measures the
     * lease end from this calendar rather than from the contractBegin string.
     */
    private Calendar beginRentCalendar = Calendar.getInstance();

    @Override
    public Contract clone(){
        Contract contract = null;
        try {
            contract = (Contract) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return contract;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean getInformPayee(){
        return this.informPayee;
    }

    public void setInformPayee(boolean informPayee){
        this.informPayee = informPayee;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(long payeeId) {
        this.payeeId = payeeId;
    }

    public String getHouseUUID() {
        return houseUUID;
    }

    public void setHouseUUID(String houseUUID) {
        this.houseUUID = houseUUID;
    }

    public BigDecimal getMonthlyRental() {
        return monthlyRental;
    }

    /**
     * Hides a zero rent: a floatValue of 0 (from "0" or "0.00") yields "", while 1500 yields
     * "1500".
     */
    public String getStringMonthlyRental() {
        return monthlyRental.floatValue() == 0 ? "" : "" + monthlyRental;
    }

    /**
     * Appends the currency suffix to the plain toString, so 1500 becomes "1500元".
     */
    public String formatedMonthlyRental() {
        return monthlyRental + "元";
    }

    public void setMonthlyRental(BigDecimal monthlyRental) {
        this.monthlyRental = monthlyRental;
    }

    public int getLeaseTerm() {
        return leaseTerm;
    }

    public void setLeaseTerm(int leaseTerm) {
        this.leaseTerm = leaseTerm;
    }

    public int getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(int billingCycle) {
        this.billingCycle = billingCycle;
    }

    public String getContractBegin() {
        return contractBegin;
    }

    public void setContractBegin(String contractBegin) {
        this.contractBegin = contractBegin;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedIp() {
        return createdIp;
    }

    public void setCreatedIp(String createdIp) {
        this.createdIp = createdIp;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getModifiedIp() {
        return modifiedIp;
    }

    public void setModifiedIp(String modifiedIp) {
        this.modifiedIp = modifiedIp;
    }

    public int getModifiedCount() {
        return modifiedCount;
    }

    public void setModifiedCount(int modifiedCount) {
        this.modifiedCount = modifiedCount;
    }

    public boolean isHasContractImg() {
        return hasContractImg;
    }

    public void setHasContractImg(boolean hasContractImg) {
        this.hasContractImg = hasContractImg;
    }

    public int getContractState() {
        return contractState;
    }

    public void setContractState(int contractState) {
        this.contractState = contractState;
    }

    /*---------------------------------through this line. below is business function--------------------------------------*/

    private static final int INIT_LEASE_TERM = 12;//租期 默认 1 年
    private static final int MIN_AMOUNT = 300;       //月租 最小金额

    public boolean isHouseContract() {
        return this.getType() == ContractTypeEnum.HOUSE.getCode();
    }

    public boolean isOfficeContract() {
        return this.getType() == ContractTypeEnum.OFFICE.getCode();
    }

    public boolean isShopContract() {
        return this.getType() == ContractTypeEnum.SHOP.getCode();
    }

    public boolean isEmptyContractBegin() {
        return StringUtil.isNullOrWhiteSpace(String.valueOf(this.contractBegin));
    }

    public boolean isEmptyMonthyRental() {
        return StringUtil.isNullOrWhiteSpace("" + this.getMonthlyRental());
    }

    /**
     * Converts the rent to a double through its string form and rejects anything below MIN_AMOUNT:
     * 299.99 fails and 300 passes. A null rental becomes the text "null", for which Double.valueOf
     * throws NumberFormatException.
     */
    public boolean isIllegalMonthyRental(){
        double amount = Double.valueOf(String.valueOf(this.getMonthlyRental()));
        return (amount < MIN_AMOUNT);
    }

    /**
     * A payee id of 0, which is the field's default, counts as no payee chosen.
     */
    public boolean isEmptyHousePayee() {
        return this.payeeId == 0L;
    }

    public boolean isEmptyLeaseTerm() {
        return StringUtil.isNullOrWhiteSpace(String.valueOf(leaseTerm));
    }

    /**
     * The checks run in a fixed order, and the first one that fails throws. For example, a
     * contract with zero rent and no payee passes the empty-rent check, because "0" is not blank,
     * and then reports the missing payee before the amount rule is reached.
     */
    public void checkContract() throws CheckException {
        if (isEmptyMonthyRental()) {
            throw new CheckException(CheckResultEnum.CONTRACT_ERROR_EMPTY_MOYRHLY_RENTAL.getCode(), CheckResultEnum.CONTRACT_ERROR_EMPTY_MOYRHLY_RENTAL.getMsg());
        }
        if (isEmptyContractBegin()) {
            throw new CheckException(CheckResultEnum.CONTRACT_ERROR_EMPTY_CONTRACT_BEGIN.getCode(), CheckResultEnum.CONTRACT_ERROR_EMPTY_CONTRACT_BEGIN.getMsg());
        }
        if (isEmptyLeaseTerm()) {
            throw new CheckException(CheckResultEnum.CONTRACT_ERROR_EMPTY_LEASE_TERM.getCode(), CheckResultEnum.CONTRACT_ERROR_EMPTY_LEASE_TERM.getMsg());
        }
        if (isEmptyHousePayee()) {
            throw new CheckException(CheckResultEnum.CONTRACT_ERROR_EMPTY_PAYEE_ACCOUNT.getCode(), CheckResultEnum.CONTRACT_ERROR_EMPTY_PAYEE_ACCOUNT.getMsg());
        }
        if (isIllegalMonthyRental()) {
            throw new CheckException(CheckResultEnum.CONTRACT_ERROR_ILLEGAL_AMOUNT.getCode(),CheckResultEnum.CONTRACT_ERROR_ILLEGAL_AMOUNT.getMsg());
        }
        // Rejects a term shorter than the raw billingCycle value, for example leaseTerm 6 with
        // billingCycle 12.
        if (leaseTerm < billingCycle) {
            throw new CheckException(CheckResultEnum.CONTRACT_ERROR_EMPTY_BILLING_CYCLE.getCode(), CheckResultEnum.CONTRACT_ERROR_EMPTY_BILLING_CYCLE.getMsg());
        }
        // The end point is leaseTerm months after beginRentCalendar, so the begin date saved
        // through saveLeaseTermAndBeginTime decides this check. A negative month offset from now
        // to that end point raises the illegal-term error.
        if (CalendarDateUtil.getMonthOffset(Calendar.getInstance(), CalendarDateUtil.addMonths(beginRentCalendar, leaseTerm)) < 0) {
            throw new CheckException(CheckResultEnum.CONTRACT_ERROR_ILLEGAL_LEASE_TERM.getCode(), CheckResultEnum.CONTRACT_ERROR_ILLEGAL_LEASE_TERM.getMsg());
        }
    }

    //月租 check
    public void checkMonthyRental() throws CheckException {
        // Runs only checkContract's two rent checks, in the same order and with the same error
        // codes.
        if (isEmptyMonthyRental()) {
            throw new CheckException(CheckResultEnum.CONTRACT_ERROR_EMPTY_MOYRHLY_RENTAL.getCode(), CheckResultEnum.CONTRACT_ERROR_EMPTY_MOYRHLY_RENTAL.getMsg());
        }
        if (isIllegalMonthyRental()){
            throw new CheckException(CheckResultEnum.CONTRACT_ERROR_ILLEGAL_AMOUNT.getCode(),CheckResultEnum.CONTRACT_ERROR_ILLEGAL_AMOUNT.getMsg());
        }
    }

    /**
     * This method and initLeaseTerm, initContractBegin, initBillingCycle and initInformPayee
     * restore the same values as the field initializers.
     */
    public void initMonthlyRental(){
        this.setMonthlyRental(new BigDecimal("0"));
    }

    public void initLeaseTerm(){
        this.setLeaseTerm(INIT_LEASE_TERM);
    }

    public String formatedLeaseTerm(){
        return getRentCycleFrom(this.getLeaseTerm());
    }

    /**
     * Whole years print as years and anything else as months: 24 gives "2年", 18 gives "18个月", and
     * 0 gives "0年".
     */
    private String getRentCycleFrom(int rentMonths){
        int year = rentMonths / 12;
        return rentMonths % 12 == 0 ? (year + "年") : (rentMonths + "个月");
    }

    /**
     * Resets only the begin string; beginRentCalendar keeps its previous value.
     */
    public void initContractBegin(){
        this.setContractBegin(DateUtil.format(new Date(),"yyyy-MM-dd"));
    }

    public String formartedContractBegin(){
        return "从" + this.getContractBegin()+"开始";
    }

    public String formatedContractBeginForContractDetail(){
        return "(从" + contractBegin + " 开始"+")";
    }

    /**
     * Stores the caller's Calendar object itself, so later changes the caller makes to it are seen
     * by checkContract. The string copy is formatted once here and does not follow such changes.
     */
    public void saveLeaseTermAndBeginTime(int rentMonths, Calendar calendar){
        this.beginRentCalendar = calendar;
        this.setContractBegin(DateUtil.format(calendar.getTime(),"yyyy-MM-dd"));
        this.setLeaseTerm(rentMonths);
    }

    public String getContractTypeContent(){
        return ContractTypeEnum.getDescFrom(this.getType());
    }

    /**
     * Parses contractBegin with the yyyy-MM-dd pattern. If parsing fails, the stack trace is
     * printed and the returned calendar keeps the current time, so a string such as "abc" gives
     * today.
     */
    public Calendar getCalendarOfContractBegin() {
        Calendar calendarBegin = Calendar.getInstance();
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = dateFormat.parse(this.getContractBegin());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendarBegin.setTime(date);
        return calendarBegin;
    }

    public void initBillingCycle() {
        this.setBillingCycle(BillingCycleEnum.MONTHLY.getCode());
    }

    public String getBillingCycleContent() {
        return BillingCycleEnum.fromCode(this.getBillingCycle()).getDesc();
    }

    public void initInformPayee() {
        this.setInformPayee(true);
    }
    /**
     * Maps the boolean flag to the NoticePayeeEnum codes. setInformPayeeValue reverses this
     * mapping, treating every value other than the NOTICE_PAYEE code as false.
     */
    public int getInformPayeeValue(){
        return (informPayee)? NoticePayeeEnum.NOTICE_PAYEE.getCode():NoticePayeeEnum.NOT_NOTICE.getCode();
    }

    public void setInformPayeeValue(int value) {
        if (value == NoticePayeeEnum.NOTICE_PAYEE.getCode()){
            this.setInformPayee(true);
        }else {
            this.setInformPayee(false);
        }
    }

    public String getInformPayeeContent(){
        return informPayee ? NoticePayeeEnum.NOTICE_PAYEE.getDesc():NoticePayeeEnum.NOT_NOTICE.getDesc();
    }

    public String getMonthlyRentalStr() {
        return ""+this.monthlyRental;
    }
}
