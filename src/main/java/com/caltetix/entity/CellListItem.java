/*
 * Plain bean for one residential cell from the cell search: its id, name, the name it was found
 * under, address, and province, city and area codes and names. It does no checking, and any field
 * may be null.
 */
package com.caltetix.entity;

/**
 * A residential cell (小区) found by the cell search, with its region.
 */
public class CellListItem {
	private String cellId;
	private String cellName;
	private String searchCellName;
	private String address;
	private String provinceCode;
	private String provinceName;
	private String cityCode;
	private String cityName;
	private String areaCode;
	private String areaName;

	/**
	 * Leaves every field null, so setters fill them from a search result.
	 */
	public CellListItem() {
	}

	/**
	 * The row of the typed name itself: a cell of that name, found by that name.
	 */
	public CellListItem(String searchName) {
		this.cellName = searchName;
		this.searchCellName = searchName;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getCellName() {
		return cellName;
	}

	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	public String getSearchCellName() {
		return searchCellName;
	}

	public void setSearchCellName(String searchCellName) {
		this.searchCellName = searchCellName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
