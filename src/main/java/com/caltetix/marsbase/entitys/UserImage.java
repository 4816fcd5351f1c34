package com.caltetix.marsbase.entitys;

/**
 * An uploaded photo of the user (head photo, ID or account papers), as the upload answers it (data.imageResult).
 */
public class UserImage {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
