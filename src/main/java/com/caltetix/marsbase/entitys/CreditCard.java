/*
 * Serializable bean for one credit card bank: an id, name, description, code, an int resId, a
 * flag, and the CreditCardInfoFromServer attached to it. It has only getters and setters with no
 * checks, so every field stays 0, false or null until it is set.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.dbmodels.CreditCardInfoFromServer;

import java.io.Serializable;

/**
 * A credit card bank of CreditCardProvider's table; the old pay screens attach the card the
 * server saved for it.
 */
public class CreditCard implements Serializable {
    /**
     * Fixed so that a serialized copy still reads back after fields are added or removed; changing
     * it makes copies serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int resId;
    private String description;
    private String code;
    private boolean supportRealNameAudit;
    /**
     * Serialized together with the card, so serializing a CreditCard with this field set fails
     * unless CreditCardInfoFromServer is itself Serializable.
     */
    private CreditCardInfoFromServer creditCardInfoFromServer;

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

    public boolean isSupportRealNameAudit() {
        return supportRealNameAudit;
    }

    public void setSupportRealNameAudit(boolean supportRealNameAudit) {
        this.supportRealNameAudit = supportRealNameAudit;
    }

    public CreditCardInfoFromServer getCreditCardInfoFromServer() {
        return creditCardInfoFromServer;
    }

    public void setCreditCardInfoFromServer(CreditCardInfoFromServer creditCardInfoFromServer) {
        this.creditCardInfoFromServer = creditCardInfoFromServer;
    }
}
