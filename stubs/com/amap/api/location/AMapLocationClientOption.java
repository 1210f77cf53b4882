// Stand-in for AMap's location options (a device's location SDK, not rebuilt): the settings the client reads.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    private static AMapLocationProtocol protocol = AMapLocationProtocol.HTTP;

    /**
     * Of these settings the client here reads only once-location, GPS-first and the interval;
     * mode, HTTP timeout, need-address, latest fix, sensors, Wi-Fi scan, cache and protocol are
     * stored but change nothing, unlike AMap, which acts on them.
     */
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long httpTimeOut = 30000;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean sensorEnable;
    private boolean wifiScan = true;
    private boolean locationCacheEnable = true;

    public static void setLocationProtocol(AMapLocationProtocol p) {
        protocol = p;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public AMapLocationClientOption setGpsFirst(boolean v) {
        gpsFirst = v;
        return this;
    }

    public boolean isGpsFirst() {
        return gpsFirst;
    }

    public AMapLocationClientOption setHttpTimeOut(long v) {
        httpTimeOut = v;
        return this;
    }

    public AMapLocationClientOption setInterval(long v) {
        interval = v;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setNeedAddress(boolean v) {
        needAddress = v;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean v) {
        onceLocation = v;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean v) {
        onceLocationLatest = v;
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean v) {
        sensorEnable = v;
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean v) {
        wifiScan = v;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean v) {
        locationCacheEnable = v;
        return this;
    }
}
