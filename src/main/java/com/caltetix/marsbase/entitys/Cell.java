/*
 * Holds one residential compound from the search, with helpers for highlighting the search text.
 * getKeyWordsIndex finds where the searched text sits in the name. The three substring helpers cut
 * the name into the part before, the match and the part after around that index. Callers must
 * check that the index is not -1 before using them. The geo helpers turn stored codes into names
 * through the GeoData passed in.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.data.GeoData;

import java.io.Serializable;

/**
 * A residential compound found by the community search, with helpers that split its name around
 * the searched key words.
 */
public class Cell implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String addr;
    private String cityCode;
    private String areaCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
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

    /**
     * Index of the key words in the name, -1 when they are not in it.
     */
    public int getKeyWordsIndex(String keyWords) {
        // A null name or null key words counts as no match instead of throwing.
        if (name == null || keyWords == null) {
            return -1;
        }
        return name.indexOf(keyWords);
    }

    public String getKeyWordsBefore(int index) {
        return name.substring(0, index);
    }

    public String getKeyWords(int index, String keyWords) {
        // Example: name "Green Park" with key words "Park" gives index 6, so "Green " before,
        // "Park" here and "" after.
        return name.substring(index, index + keyWords.length());
    }

    public String getKeyWordsAfter(int index, String keyWords) {
        return name.substring(index + keyWords.length());
    }

    /**
     * The GeoData lookup may throw, so callers must handle Exception.
     */
    public String getFormatedAreaName(GeoData geoData) throws Exception {
        return geoData.getAreaNameByCode(cityCode, areaCode);
    }

    public String getCityNameBy(GeoData geoData, String provinceCode) {
        return geoData.getCityNameByCode(provinceCode, cityCode);
    }

    /**
     * Uses only the province code passed in; this cell's own codes are not read.
     */
    public String getFormatedProvinceNameBy(GeoData geoData, String provinceCode) {
        return geoData.getProvinceNameByCode(provinceCode);
    }
}
