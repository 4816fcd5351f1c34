/*
 * Groups one lease's Contract, house, payee and both image lists. Each field starts as a new
 * object or a new ArrayList, so the getters return non-null values until a setter replaces them.
 * ContractDetail.getContractInfo fills all five through the setters.
 */
package com.caltetix.marsbase.entitys;

import java.util.ArrayList;
import java.util.List;

/**
 * 租约
 */
public class ContractInfo{
    private Contract contract = new Contract();
    private ContractHouse contractHouse = new ContractHouse();
    private UserPayee userPayee = new UserPayee();
    /**
     * Reached through getContractHouseImgList and setContractHouseImgList, so the accessor names
     * differ from this field's name.
     */
    private List<ContractHouseImg> houseImgList = new ArrayList<>();
    private List<ContractImg> contractImgList = new ArrayList<>();

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public ContractHouse getContractHouse() {
        return contractHouse;
    }

    public void setContractHouse(ContractHouse contractHouse) {
        this.contractHouse = contractHouse;
    }

    public UserPayee getUserPayee() {
        return userPayee;
    }

    public void setUserPayee(UserPayee userPayee) {
        this.userPayee = userPayee;
    }

    public List<ContractHouseImg> getContractHouseImgList() {
        return houseImgList;
    }

    public void setContractHouseImgList(List<ContractHouseImg> houseImgList) {
        this.houseImgList = houseImgList;
    }

    public List<ContractImg> getContractImgList() {
        return contractImgList;
    }

    public void setContractImgList(List<ContractImg> contractImgList) {
        this.contractImgList = contractImgList;
    }

}
