/*
 * Mutable set of location request options; each setter returns the same object so calls can be
 * chained. Instances come only from getDefConfig, which makes a new object on each call with these
 * defaults: battery-saving mode, one-shot location taking the latest result, address lookup on,
 * WiFi scan and cache on, GPS-first and sensors off, and the HTTP protocol. equals and hashCode
 * use the same eleven fields, so two configs are equal exactly when every option matches.
 */
package com.briretec.location;

import com.amap.api.location.AMapLocationClientOption;

import java.util.Objects;

/**
 * 定位参数的封装
 */
public class AhLocationParamConfig {
    /**
     * Starts as Battery_Saving; setLocationMode stores any value, null included, without checking
     * it.
     */
    private AMapLocationClientOption.AMapLocationMode locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving;
    /**
     * 是否优先 GPS
     */
    private boolean gpsFirst = false;
    /**
     * 设置网络请求超时间
     */
    private long httpTimeOut = HTTP_TIME_OUT;
    /**
     * 定位的间隔
     */
    private long interval = LOCATION_CONTINUE_INTERVAL;
    /**
     * 是否返回逆地址解析的数据
     */
    private boolean needAddress = true;
    /**
     * 是否进行单次定位
     */
    private boolean onceLocation = true;
    /**
     * 是否获取最近的一次定位结果
     */
    private boolean onceLocationLatest = true;
    /**
     * 是否使用传感器
     */
    private boolean sensorEnable = false;
    /**
     * 是否扫描 WIFI
     */
    private boolean wifiScan = true;
    /**
     * 默认开启定位缓存
     */
    private boolean locationCacheEnable = true;
    /**
     * Its setter and getter are named setMapLocationProtocol and getMapLocationProtocol. Starts as
     * HTTP.
     */
    private AMapLocationClientOption.AMapLocationProtocol aMapLocationProtocol = AMapLocationClientOption.AMapLocationProtocol.HTTP;
    /**
     * These are compile-time constants, so the instance field initializers above already see 3000
     * and 2000 even though they are declared later.
     */
    private static final long HTTP_TIME_OUT = 3 * 1000L;
    private static final long LOCATION_CONTINUE_INTERVAL = 2 * 1000L;

    /**
     * Private, so callers must go through getDefConfig and always start from the defaults.
     */
    private AhLocationParamConfig() {

    }

    /**
     * Returns a fresh object each time, so changes made to one request's config never reach
     * another unless the same object is passed again.
     */
    public static AhLocationParamConfig getDefConfig() {
        return new AhLocationParamConfig();
    }

    public AhLocationParamConfig setLocationMode(AMapLocationClientOption.AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AhLocationParamConfig setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    /**
     * Stored as given: zero or negative values are not rejected here. The default is 3 * 1000 =
     * 3000.
     */
    public AhLocationParamConfig setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
        return this;
    }

    /**
     * Stored without a range check. The default is 2 * 1000 = 2000.
     */
    public AhLocationParamConfig setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AhLocationParamConfig setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /**
     * When this is true, _GdLocation.realStartLocation also sets onceLocationLatest to true on the
     * same object before starting. So setOnceLocation(true) together with
     * setOnceLocationLatest(false) does not last past a request.
     */
    public AhLocationParamConfig setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AhLocationParamConfig setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
        return this;
    }

    public AhLocationParamConfig setSensorEnable(boolean sensorEnable) {
        this.sensorEnable = sensorEnable;
        return this;

    }

    public AhLocationParamConfig setWifiScan(boolean wifiScan) {
        this.wifiScan = wifiScan;
        return this;

    }

    public AhLocationParamConfig setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
        return this;
    }

    public AhLocationParamConfig setMapLocationProtocol(AMapLocationClientOption.AMapLocationProtocol aMapLocationProtocol) {
        this.aMapLocationProtocol = aMapLocationProtocol;
        return this;
    }

    public AMapLocationClientOption.AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public boolean getGpsFirst() {
        return gpsFirst;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    public long getInterval() {
        return interval;
    }

    public boolean getNeedAddress() {
        return needAddress;
    }

    public boolean getOnceLocation() {
        return onceLocation;
    }

    public boolean getOnceLocationLatest() {
        return onceLocationLatest;
    }

    public boolean getSensorEnable() {
        return sensorEnable;
    }

    public boolean getWifiScan() {
        return wifiScan;
    }

    public boolean getLocationCacheEnable() {
        return locationCacheEnable;
    }

    public AMapLocationClientOption.AMapLocationProtocol getMapLocationProtocol() {
        return aMapLocationProtocol;
    }

    /**
     * Prints all eleven options, including enum names and null where a setter stored null.
     */
    @Override
    public String toString() {
        return "AhLocationParamConfig{" +
                "locationMode=" + locationMode +
                ", gpsFirst=" + gpsFirst +
                ", httpTimeOut=" + httpTimeOut +
                ", interval=" + interval +
                ", needAddress=" + needAddress +
                ", onceLocation=" + onceLocation +
                ", onceLocationLatest=" + onceLocationLatest +
                ", sensorEnable=" + sensorEnable +
                ", wifiScan=" + wifiScan +
                ", locationCacheEnable=" + locationCacheEnable +
                ", aMapLocationProtocol=" + aMapLocationProtocol +
                '}';
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a plain one. The enums
     * are compared with ==, which is correct for enum constants.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AhLocationParamConfig that = (AhLocationParamConfig) o;
        return gpsFirst == that.gpsFirst &&
                httpTimeOut == that.httpTimeOut &&
                interval == that.interval &&
                needAddress == that.needAddress &&
                onceLocation == that.onceLocation &&
                onceLocationLatest == that.onceLocationLatest &&
                sensorEnable == that.sensorEnable &&
                wifiScan == that.wifiScan &&
                locationCacheEnable == that.locationCacheEnable &&
                locationMode == that.locationMode &&
                aMapLocationProtocol == that.aMapLocationProtocol;
    }

    /**
     * Hashes the same eleven fields that equals compares, so equal configs always give equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(locationMode, gpsFirst, httpTimeOut, interval, needAddress, onceLocation, onceLocationLatest, sensorEnable, wifiScan, locationCacheEnable, aMapLocationProtocol);
    }
}
