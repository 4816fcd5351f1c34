package com.caltetix.marsbase.entitys;

/**
 * An uploaded indoor photo of the house, as the upload answers it (data.imageResult).
 */
public class ContractHouseImg {
    private String imgUrl;

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
