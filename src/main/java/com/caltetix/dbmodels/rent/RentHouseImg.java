/*
 * ORMLite row for one house photo, keyed by the server's image id. Fields start at 0, "" or null,
 * so a field left unset is saved with that value.
 */
package com.caltetix.dbmodels.rent;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * 房屋图片 (photos of the house's furnishings), kept by the server's imgId. The orderId column
 * holds the house's id (see RentService.parseRentHouseImg2Db).
 */
public class RentHouseImg {
	/**
	 * Not generated by the database: it comes from the server and must be set before saving.
	 */
	@DatabaseField(id = true)
	private long imgId = 0;

	@DatabaseField
	private long orderId = 0;

	/**
	 * ImgCategoryEnum code
	 */
	@DatabaseField
	private int category = 0;

	@DatabaseField
	private String path = "";

	@DatabaseField
	private String fileName = "";

	/**
	 * Stored as an int, not a boolean; read it through getIsDeleted and compare it with the number
	 * the server uses.
	 */
	@DatabaseField
	private int isDeleted = 0;

	@DatabaseField
	private Date createTime = null;

	public long getImgId() {
		return imgId;
	}

	public void setImgId(long imgId) {
		this.imgId = imgId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
