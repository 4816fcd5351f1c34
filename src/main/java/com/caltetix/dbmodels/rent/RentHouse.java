/*
 * Maps one ORMLite house row: rent type, room and hall counts, area, floor, a province/city/area
 * location with separate codes and names, address, creator, and flags for contract, ownership,
 * supporting and deletion. houseId is the primary key, assigned rather than generated. Each
 * location code and its name are independent string columns, so setting one does not update the
 * other, and callers must set both to keep them consistent.
 */
package com.caltetix.dbmodels.rent;

import com.j256.ormlite.field.DatabaseField;
import com.caltetix.core.enums.RentTypeEnum;

import java.util.Date;

/**
 * 房屋
 */
public class RentHouse{

	/**
	 * id = true without generation means a unique value must be set before the row is created;
	 * otherwise the key stays at 0.
	 */
	@DatabaseField(id = true)
	private long houseId = 0;

	/**
	 * Defaults to RentTypeEnum.HOUSE's int value; setRentType stores any int it is given.
	 */
	@DatabaseField
	private int rentType = RentTypeEnum.HOUSE.getValue();

	/**
	 * 卧室数
	 */
	@DatabaseField
	private int roomCount = 0;

	/**
	 * 厅房数
	 */
	@DatabaseField
	private int hallCount = 0;

	/**
	 * 平米数
	 */
	@DatabaseField
	private double acreage = 0;

	/**
	 * 对应哪一层
	 */
	@DatabaseField
	private long deck = 0;

	/**
	 * 省份编号
	 */
	@DatabaseField
	private String provinceCode = "";

	/**
	 * 省份名称
	 */
	@DatabaseField
	private String provinceName = "";

	/**
	 * 城市编号
	 */
	@DatabaseField
	private String cityCode = "";

	/**
	 * 城市名称
	 */
	@DatabaseField
	private String cityName = "";

	/**
	 * 区域编号
	 */
	@DatabaseField
	private String areaCode = "";

	/**
	 * 区域名称
	 */
	@DatabaseField
	private String areaName = "";

	/**
	 * 小区名称
	 */
	@DatabaseField
	private String cellName = "";

	/**
	 * 地址
	 */
	@DatabaseField
	private String addr = "";

	/**
	 * 谁创建了这间房屋
	 */
	@DatabaseField
	private long creatorId = 0;

	/* 是否有合同 */
	@DatabaseField
	private int hasContract;

	/**
	 * 是否是自己的房
	 */
	@DatabaseField
	private int isOwner = 0;

	/* 创建时间 */
	@DatabaseField
	private String createTime = "";

	/**
	 * 是否配套
	 */
	@DatabaseField
	private int supporting = 0;
	
	/**
	 * modifyTime is stored as a Date while createTime is a String, so comparing the two requires
	 * parsing createTime first.
	 */
	@DatabaseField
    private Date modifyTime;

	/**
	 * 软删除标志位
	 */
	@DatabaseField
	private int isDeleted = 0;

	public long getHouseId() {
		return houseId;
	}

	public void setHouseId(long houseId) {
		this.houseId = houseId;
	}

	public int getRentType() {
		return rentType;
	}

	public void setRentType(int rentType) {
		this.rentType = rentType;
	}
	
	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getRoomCount() {
		return roomCount;
	}

	public void setRoomCount(int roomCount) {
		this.roomCount = roomCount;
	}

	public int getHallCount() {
		return hallCount;
	}

	public void setHallCount(int hallCount) {
		this.hallCount = hallCount;
	}

	/**
	 * Area is a double defaulting to 0, and the setter accepts any value, including negatives.
	 */
	public double getAcreage() {
		return acreage;
	}

	public void setAcreage(double acreage) {
		this.acreage = acreage;
	}

	public long getDeck() {
		return deck;
	}

	public void setDeck(long deck) {
		this.deck = deck;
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

	public String getCellName() {
		return cellName;
	}

	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public int getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(int isOwner) {
		this.isOwner = isOwner;
	}

	/**
	 * createTime here is a String starting empty, unlike the Date createTime in the order and
	 * payment classes; its text format is whatever the caller sets.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getSupporting() {
		return supporting;
	}

	public void setSupporting(int supporting) {
		this.supporting = supporting;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * hasContract has no initializer, so it reads 0 by the Java default until set, the same as the
	 * explicitly zeroed isOwner and supporting flags.
	 */
	public int getHasContract() {
		return hasContract;
	}

	public void setHasContract(int hasContract) {
		this.hasContract = hasContract;
	}

}
