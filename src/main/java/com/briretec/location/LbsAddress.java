/*
 * Plain data holder for an address built by a location interceptor. Its public fields are read and
 * written directly; getters exist for only eight of the thirteen fields. Text fields that are
 * never set stay null, and coordinates stay 0.0.
 */
package com.briretec.location;

public class LbsAddress {
    /**
     * 地址
     */
    public String address;
    /**
     * 国家文字描述（中国）
     */
    public String country;
    /**
     * 省文字描述（安徽省）
     */
    public String province;
    /**
     * 市文字描述（合肥市）
     */
    public String city;
    /**
     * 县区文字描述（蜀山区）
     */
    public String district;
    /**
     * 街道文字描述（望江东路）
     */
    public String street;
    /**
     * 区域编码
     */
    public String adCode;
    /**
     * 市级编码
     */
    public String cityId;
    /**
     * 区级编码
     */
    public String districtId;
    /**
     * 省级编码
     */
    public String provinceId;
    /**
     * 市级的编码
     */
    public String cityCode;
    /**
     * 具体经度
     */
    public double longitude;
    /**
     * 具体纬度
     */
    public double latitude;

    public String getAdCode() {
        return adCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCountry() {
        return country;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Prints only cityCode, city, latitude, longitude and adCode; a null string shows as "null"
     * through string concatenation.
     */
    @Override
    public String toString() {
        return "{" +
                "cityCode=" + cityCode +
                ",city=" + city +
                ",lat=" + latitude +
                ",long=" + longitude +
                ",adCode=" + adCode +
                "}";
    }
}
