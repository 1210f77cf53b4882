/*
 * An immutable located place: the coordinates always, and the province, city name, city id and
 * county when an address came with them; each getter returns its field unchanged.
 */
package com.taobao.alijk.location.data;

/**
 * A located place: coordinates and, when the address is known, province, city and county.
 */
public class DdtLocation {
    private final double longitude;
    private final double latitude;
    private final String provName;
    private final String cityName;
    private final String cityId;
    private final String countyName;

    /**
     * Any of the four strings may be null, as when only coordinates were found; the constructor
     * keeps them as given and checks nothing.
     */
    public DdtLocation(double longitude, double latitude, String provName, String cityName, String cityId,
                       String countyName) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.provName = provName;
        this.cityName = cityName;
        this.cityId = cityId;
        this.countyName = countyName;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getProvName() {
        return provName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCountyName() {
        return countyName;
    }
}
