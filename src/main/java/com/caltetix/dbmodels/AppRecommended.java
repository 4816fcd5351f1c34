/*
 * ORMLite row for one recommended app, keyed by appId, with its name, description, image and
 * download addresses, sort number and delete flag.
 */
package com.caltetix.dbmodels;

import com.j256.ormlite.field.DatabaseField;

/**
 * 推荐应用, kept by appId. A deleted app keeps its row with isDelete set.
 */
public class AppRecommended {
	/**
	 * With id = true the database does not generate appId, so the caller must set it before
	 * saving, and it is the key rows are found by.
	 */
	@DatabaseField(id = true)
	private int appId;

	@DatabaseField
	private String appName;

	@DatabaseField
	private String appDesc;

	@DatabaseField
	private String imgUrl;

	@DatabaseField
	private String downloadUrl;

	@DatabaseField
	private int sortNo;

	/**
	 * A deleted app's row stays in the table, so any list of live apps has to skip rows where this
	 * is true.
	 */
	@DatabaseField
	private boolean isDelete;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
