/*
 * Callback receiving only a location, which may be null.
 */
package com.briretec.location.observer;

import androidx.annotation.Nullable;

public abstract class LocationObserver2<P> {
    public abstract void onLocationChanged(@Nullable P aMapLocation);
}
