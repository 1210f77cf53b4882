/*
 * Callback receiving a location and its reverse-geocode result, either possibly null.
 */
package com.briretec.location.observer;

import androidx.annotation.Nullable;

public abstract class LocationObserver<P, T> {
    public abstract void onLocationChanged(@Nullable P aMapLocation, @Nullable T reGeocodeResult);
}
