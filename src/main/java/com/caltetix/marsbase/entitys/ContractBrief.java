/*
 * A lightweight contract summary holding state, UUID, type, name, address and payee name. It
 * classifies itself against ContractTypeEnum, flags the AUDIT_FAILURE state, and wraps itself in a
 * ContractDeleteItem when asked.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.enums.ContractStateEnum;
import com.caltetix.marsbase.enums.ContractTypeEnum;
import com.caltetix.marsbase.utils.StringUtil;

public class ContractBrief {
    private int contractState;
    private String contractUUID;
    private int contractType;
    private String contractName;
    private String addr;
    private String payeeName;

    /**
     * Builds a new ContractDeleteItem on every call, pointing back at this brief. Its slideView
     * field is left null for the caller to attach.
     */
    public ContractDeleteItem getContractDeleteItem(){
        ContractDeleteItem contractDeleteItem = new ContractDeleteItem();
        contractDeleteItem.contractBrief = this;
        return contractDeleteItem;
    }
    public int getContractState() {
        return contractState;
    }

    public void setContractState(int contractState) {
        this.contractState = contractState;
    }

    public String getContractUUID() {
        return contractUUID;
    }

    public void setContractUUID(String contractUUID) {
        this.contractUUID = contractUUID;
    }

    public int getContractType() {
        return contractType;
    }

    public void setContractType(int contractType) {
        this.contractType = contractType;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public boolean isHouseContract(){
        return this.getContractType() == ContractTypeEnum.HOUSE.getCode();
    }

    public boolean isOfficeContract(){
        return this.getContractType() == ContractTypeEnum.OFFICE.getCode();
    }

    public boolean isShopContract(){
        return this.getContractType() == ContractTypeEnum.SHOP.getCode();
    }

    /**
     * Null or whitespace-only names show the default "我的租约", which is the same text a new Contract
     * starts with.
     */
    public String getContractNameContent(){
        return StringUtil.isNullOrWhiteSpace(contractName) ? "我的租约" :contractName;
    }

    /**
     * Returns payeeName unchanged, null included, exactly like getPayeeName.
     */
    public String getPayeeNameStr(){
        return this.payeeName;
    }

    public boolean isFailure(){
        return this.contractState == ContractStateEnum.AUDIT_FAILURE.getCode();
    }

}
