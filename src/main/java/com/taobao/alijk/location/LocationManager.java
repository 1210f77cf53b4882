package com.taobao.alijk.location;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.briretec.location.AhLocation;
import com.briretec.location.AhLocationCallback;
import com.briretec.location.LbsAddress;
import com.taobao.alijk.location.data.DdtLocation;
import com.taobao.selvodor.GlobalConfig;

/**
 * The inspection pages' location: the last place found through the app's location service, and a new locating
 * on request, whose end is broadcast locally as {@link #ACTION_LOCATION} with {@link #EXTRA_IS_SUCCESS}.
 */
public class LocationManager {
    public static final String ACTION_LOCATION = "LocationManager.ACTION_LOCATION";
    public static final String EXTRA_IS_SUCCESS = "LocationManager.ACTION_LOCATION.EXTRA.IS.SUCCESS";
    private static final LocationManager sInstance = new LocationManager();

    private volatile DdtLocation mLocation;
    private volatile boolean mLocating;

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return sInstance;
    }

    /** The last place found, or null before a locating has succeeded. */
    public DdtLocation getLbsLocation() {
        return mLocation;
    }

    public boolean getIsLocating() {
        return mLocating;
    }

    /** Starts a locating; the callback, when given, hears the result too. */
    public void updateLocation(final AhLocationCallback<LbsAddress> callback) {
        mLocating = true;
        AhLocation.getInstance().startLocation(false, new AhLocationCallback<LbsAddress>() {
            @Override
            public void onFinish(AMapLocation amapLocation, LbsAddress lbsAddress) {
                boolean success = amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS;
                if (success) {
                    mLocation = lbsAddress == null
                            ? new DdtLocation(amapLocation.getLongitude(), amapLocation.getLatitude(), null, null, null, null)
                            : new DdtLocation(lbsAddress.longitude, lbsAddress.latitude, lbsAddress.province,
                            lbsAddress.city, lbsAddress.cityId, lbsAddress.district);
                }
                mLocating = false;
                LocalBroadcastManager.getInstance(GlobalConfig.getApplication())
                        .sendBroadcast(new Intent(ACTION_LOCATION).putExtra(EXTRA_IS_SUCCESS, success));
                if (callback != null) {
                    callback.onFinish(amapLocation, lbsAddress);
                }
            }
        });
    }
}
