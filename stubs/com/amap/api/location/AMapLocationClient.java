// Stand-in for AMap's location client (a device's location SDK, not rebuilt): hands on to Android's LocationManager.
// A start answers with the newest last-known fix of the GPS or network provider, then follows updates unless the
// options ask for one fix; no permission or no fix answers an error code.
package com.amap.api.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private AMapLocation last;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener l) {
        listener = l;
    }

    public void unRegisterLocationListener(AMapLocationListener l) {
        if (listener == l) {
            listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption o) {
        option = o;
    }

    public boolean isStarted() {
        return started;
    }

    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    public AMapLocation getLastKnownLocation() {
        if (!permitted() || manager == null) {
            return last;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        // Fixes come straight from Android's providers, in WGS-84 and with no address filled in,
        // unlike AMap, whose results in mainland China are in GCJ-02 and can carry a
        // reverse-geocoded address.
        return best == null ? last : new AMapLocation(best);
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        started = true;
        if (!permitted() || manager == null) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            failed.setErrorInfo("缺少定位权限");
            notifyListener(failed);
            return;
        }
        AMapLocation known = getLastKnownLocation();
        if (known != null) {
            deliver(known);
        } else if (option.isOnceLocation()) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
            failed.setErrorInfo("no location fix");
            notifyListener(failed);
        }
        if (started && !option.isOnceLocation()) {
            String provider = option.isGpsFirst() || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            manager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
        }
    }

    private void deliver(Location location) {
        AMapLocation result = location instanceof AMapLocation ? (AMapLocation) location : new AMapLocation(location);
        last = result;
        if (option.isOnceLocation()) {
            stopLocation();
        }
        notifyListener(result);
    }

    private void notifyListener(AMapLocation result) {
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(result);
        }
    }

    public void stopLocation() {
        started = false;
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    /**
     * Does nothing in this stub, while AMap keeps locating in the background under the given
     * foreground notification.
     */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
    }

    public void disableBackgroundLocation(boolean removeNotification) {
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
