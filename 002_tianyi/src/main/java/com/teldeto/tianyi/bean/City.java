/*
 * Mutable holder pairing each level's display name with its code. All fields are strings and start
 * as null.
 */
package com.teldeto.tianyi.bean;

/**
 * The province, city and district picked in ChoiceAreaActivity, with their region codes.
 */
public class City {
    private String province;
    private String city;
    private String district;
    /**
     * regionId, district and districtCode have setters only, so they can be written through this
     * class but not read back.
     */
    private String regionId;
    private String provinceCode;
    private String cityCode;
    /**
     * The codes are kept as strings, so they are stored exactly as given.
     */
    private String districtCode;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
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

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }
}
