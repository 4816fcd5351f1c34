/*
 * Holds the rented property of a contract and checks it before the contract goes on. houseType
 * chooses which check applies: checkContractHouse for a house, or checkContractShopOrOffice for a
 * shop or office. Each check throws a CheckException with the code and message of the first failed
 * field. Location text is built from the province, city and area codes through a GeoData passed
 * in. clone gives a shallow copy that keeps the same uuid.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.data.GeoData;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.ContractTypeEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.utils.StringUtil;

import java.util.UUID;

/**
 * The rented house, shop or office of a contract. Each new instance gets a fresh random uuid, so
 * photos can be uploaded for it before the contract is created.
 */
public class ContractHouse implements Cloneable {
    /**
     * Random for each instance; a clone keeps it, and setUuid can replace it.
     */
    private String uuid = UUID.randomUUID().toString();
    private String houseName;
    private String addr;
    private String provinceCode;
    private String cityCode;
    private String areaCode;
    private String furniture;
    private String createIp;
    private int houseType;
    /**
     * checkContractHouse fails while this is false; the shop or office check does not read it.
     */
    private boolean hasHouseImg;
    private int roomCount;
    private int hallCount;

    @Override
    public ContractHouse clone() {
        try {
            // Object.clone copies the fields one by one; they are all Strings, ints and booleans,
            // so the copy shares no mutable state.
            return (ContractHouse) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached because the class implements Cloneable; the catch exists only because
            // the checked exception must be handled.
            return null;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getFurniture() {
        return furniture;
    }

    public void setFurniture(String furniture) {
        this.furniture = furniture;
    }

    public String getCreateIp() {
        return createIp;
    }

    public void setCreateIp(String createIp) {
        this.createIp = createIp;
    }

    public int getHouseType() {
        return houseType;
    }

    public void setHouseType(int houseType) {
        this.houseType = houseType;
    }

    public boolean isHasHouseImg() {
        return hasHouseImg;
    }

    public void setHasHouseImg(boolean hasHouseImg) {
        this.hasHouseImg = hasHouseImg;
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

    /*---------------------------------through this line. below is business function--------------------------------------*/

    public boolean isHouseContract() {
        // Compares the numeric type to the code of ContractTypeEnum.HOUSE; any other value counts
        // as not a house.
        return houseType == ContractTypeEnum.HOUSE.getCode();
    }

    public void saveContractHouseRoomAndHall(int roomCount, int hallCount) {
        this.roomCount = roomCount;
        this.hallCount = hallCount;
    }

    public String formatedHouseType() {
        // Example: 2 rooms and 1 hall give "2室1厅"; zero counts print as "0室0厅".
        return roomCount + "室" + hallCount + "厅";
    }

    public String getProvinceAndCityName(GeoData geoData) {
        // The province and city names are joined with no separator.
        return geoData.getProvinceNameByCode(provinceCode) + geoData.getCityNameByCode(provinceCode, cityCode);
    }

    /**
     * Province, city and area names run together; "" while no location is chosen.
     */
    public String formatedLocation(GeoData geoData) {
        try {
            // If the area lookup throws, the area name is dropped and the province and city names
            // are still returned.
            return getProvinceAndCityName(geoData) + geoData.getAreaNameByCode(cityCode, areaCode);
        } catch (Exception e) {
            return getProvinceAndCityName(geoData);
        }
    }

    /**
     * Checks run in the order of the form, and the first failure throws.
     */
    public void checkContractHouse() throws CheckException {
        // The name is checked first, so with several empty fields the user sees only the name
        // error.
        if (StringUtil.isNullOrWhiteSpace(houseName)) {
            throw new CheckException(CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_CELL_NAME.getCode(), CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_CELL_NAME.getMsg());
        }
        // City and area together count as the location; the province code is not checked here.
        if (StringUtil.isNullOrWhiteSpace(cityCode) || StringUtil.isNullOrWhiteSpace(areaCode)) {
            throw new CheckException(CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_LOCATION.getCode(), CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_LOCATION.getMsg());
        }
        if (StringUtil.isNullOrWhiteSpace(addr)) {
            throw new CheckException(CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_ADDRESS.getCode(), CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_ADDRESS.getMsg());
        }
        // A photo is required only for a house; checkContractShopOrOffice never reads this flag.
        if (!hasHouseImg) {
            throw new CheckException(CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_HOUSE_IMAGE.getCode(), CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_HOUSE_IMAGE.getMsg());
        }
    }

    /**
     * A shop and an office each report their own name and address errors.
     */
    public void checkContractShopOrOffice() throws CheckException {
        // Any type other than SHOP gets the office messages, including HOUSE if this is called for
        // a house.
        boolean isShop = houseType == ContractTypeEnum.SHOP.getCode();
        if (StringUtil.isNullOrWhiteSpace(houseName)) {
            CheckResultEnum error = isShop ? CheckResultEnum.CONTRACT_SHOP_ERROR_EMPTY_NAME : CheckResultEnum.CONTRACT_OFFICE_ERROR_EMPTY_NAME;
            throw new CheckException(error.getCode(), error.getMsg());
        }
        // Location and photo are not checked for a shop or office.
        if (StringUtil.isNullOrWhiteSpace(addr)) {
            CheckResultEnum error = isShop ? CheckResultEnum.CONTRACT_SHOP_ERROR_EMPTY_ADDRESS : CheckResultEnum.CONTRACT_OFFICE_ERROR_EMPTY_ADDRESS;
            throw new CheckException(error.getCode(), error.getMsg());
        }
    }
}
