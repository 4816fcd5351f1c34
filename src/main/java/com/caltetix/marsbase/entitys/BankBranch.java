/*
 * Bank branch record stored by ORMLite in the BankBranch table. getName and setName are a second
 * pair of accessors over branchName. It is Serializable, so it can be passed as a serialized
 * value.
 */
package com.caltetix.marsbase.entitys;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A branch of a bank: found by the branch search and, in the old screens, cached in the
 * BankBranch table.
 */
@DatabaseTable(tableName = "BankBranch")
public class BankBranch implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * generatedId: the database assigns this local row id on insert, separate from branchId, which
     * callers set.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int branchId;
    @DatabaseField
    private int bankId;
    @DatabaseField
    private String branchName;
    @DatabaseField
    private String provinceCode;
    @DatabaseField
    private String cityCode;
    @DatabaseField
    private Date modifyTime;

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    /**
     * The new screens call the branch name its name.
     */
    public String getName() {
        return branchName;
    }

    /**
     * Writes the same field as setBranchName, so the last call of either wins.
     */
    public void setName(String name) {
        this.branchName = name;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
