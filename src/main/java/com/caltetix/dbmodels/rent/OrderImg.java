package com.caltetix.dbmodels.rent;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * 订单图片 (contract photos and the like), kept by the server's imgId. orderId is 0 while the
 * image is uploaded but not yet part of an order.
 */
public class OrderImg {
	@DatabaseField(id = true)
	private long imgId = 0;

	@DatabaseField
	private long orderId = 0;

	@DatabaseField
	private String path = "";

	@DatabaseField
	private String fileName = "";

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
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
