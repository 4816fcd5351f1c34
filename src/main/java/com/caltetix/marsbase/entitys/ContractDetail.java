/*
 * Mirrors the contractDetail object of a server response. The static getContractDetailFrom
 * extracts that object from the raw response text and maps it into an instance with fastjson.
 * getContractInfo then splits the instance into a Contract plus the house, payee and image objects
 * held by a ContractInfo. Both image lists default to an immutable empty list, so they are
 * non-null unless a setter or the JSON stores null.
 */
package com.caltetix.marsbase.entitys;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.utils.PhoneUtil;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class ContractDetail {
    /**
     * 租约uuid
     */
    private String contractUUID;
    /**
     * 月租
     */
    private BigDecimal monthlyRental;
    /**
     * 租期 (月)
     */
    private int leaseTerm;
    /**
     * 支付周期 (月)
     */
    private int billingCycle;
    /**
     * 起租日
     */
    private String contractBegin;

    /**
     * 租约图片
     */
    private List<ContractImg> conteactImgList = Collections.emptyList();

    /**
     * Has no default, unlike the image lists. getContractInfo reads its house type, so a detail
     * without a house fails there with NullPointerException.
     */
    private ContractHouse contractHouse;

    /**
     * 房屋图片
     */
    private List<ContractHouseImg> contractHouseImgList = Collections.emptyList();

    /**
     * 收款人信息
     */
    private UserPayee userPayee;

    public String getContractUUID() {
        return contractUUID;
    }

    public void setContractUUID(String contractUUID) {
        this.contractUUID = contractUUID;
    }

    public BigDecimal getMonthlyRental() {
        return monthlyRental;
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

    public List<ContractImg> getConteactImgList() {
        return conteactImgList;
    }

    public void setConteactImgList(List<ContractImg> conteactImgList) {
        this.conteactImgList = conteactImgList;
    }

    public ContractHouse getContractHouse() {
        return contractHouse;
    }

    public void setContractHouse(ContractHouse contractHouse) {
        this.contractHouse = contractHouse;
    }

    public List<ContractHouseImg> getContractHouseImgList() {
        return contractHouseImgList;
    }

    public void setContractHouseImgList(List<ContractHouseImg> contractHouseImgList) {
        this.contractHouseImgList = contractHouseImgList;
    }

    public UserPayee getUserPayee() {
        return userPayee;
    }

    public void setUserPayee(UserPayee userPayee) {
        this.userPayee = userPayee;
    }

    /*-------------------------------transform from ContractDetail to multiple entitys-----------------------------------*/

    public ContractInfo getContractInfo(){
        // Starts from a fresh Contract, so fields not copied here (name, ownerId, informPayee,
        // created time) keep that class's defaults. Its beginRentCalendar stays at the
        // construction moment rather than matching contractBegin.
        ContractInfo contractInfo = new ContractInfo();
        Contract contract = new Contract();
        contract.setBillingCycle(this.getBillingCycle());
        contract.setMonthlyRental(this.getMonthlyRental());
        contract.setContractBegin(this.getContractBegin());
        contract.setUuid(this.getContractUUID());
        contract.setLeaseTerm(this.getLeaseTerm());
        // Needs both contractHouse and userPayee to be non-null. The house type becomes the
        // contract type, and the payee's auto id becomes payeeId.
        contract.setType(this.getContractHouse().getHouseType());
        contract.setPayeeId(this.getUserPayee().getAutoId());
        // A payload without contract images leaves the empty-list default in place, so
        // hasContractImg becomes false.
        contract.setHasContractImg(!this.getConteactImgList().isEmpty());

        // The house, payee and both image lists are handed over by reference and are shared with
        // this detail.
        contractInfo.setContractHouse(this.getContractHouse());
        contractInfo.setContract(contract);
        contractInfo.setContractImgList(this.getConteactImgList());
        contractInfo.setContractHouseImgList(this.getContractHouseImgList());
        contractInfo.setUserPayee(this.getUserPayee());
        return contractInfo;
    }

    /**
     * Takes the "contractDetail" value under "data" as text and then parses that text a second
     * time into a ContractDetail. A null or empty value shows the ERROR_DATA message in a bottom
     * toast and returns null, so callers must check for null.
     */
    public static ContractDetail getContractDetailFrom(Context context, String data){
        ContractDetail contractDetail;
        String result = JSONObject.parseObject(data).getJSONObject("data").getString("contractDetail");
        if (result == null || result.isEmpty()) {
            PhoneUtil.showBottomToast(context, CheckResultEnum.ERROR_DATA.getMsg());
            contractDetail = null;
        }else{
            contractDetail = JSONObject.parseObject(result, new TypeReference<ContractDetail>(){}.getType());
        }
        return contractDetail;
    }
}
