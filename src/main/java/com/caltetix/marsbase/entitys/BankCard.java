/*
 * Plain value object for a payee bank: id, name, an int resource id, description and code.
 * supportRealNameAudit is a Boolean, so it can stay null, and it has a setter but no getter.
 */
package com.caltetix.marsbase.entitys;

/**
 * A payee bank of PayeeBankProvider's table.
 */
public class BankCard {
    private int id;
    private String name;
    private int resId;
    private String description;
    private String code;
    private Boolean supportRealNameAudit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSupportRealNameAudit(Boolean supportRealNameAudit) {
        this.supportRealNameAudit = supportRealNameAudit;
    }
}
