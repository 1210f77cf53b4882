/*
 * Object that _GdLocation.getInstance returns when init has not run. It never starts the location
 * client. Each startLocation answers at once, on the caller's thread, with an error location
 * carrying CONTENT_NULL_ERROR_CODE and a null address.
 */
package com.briretec.location;

import com.amap.api.location.AMapLocation;

/**
 * 默认私有的空对象
 */
class _DefEmptyGdLocation extends _GdLocation{

    private static volatile _DefEmptyGdLocation instance;

    /**
     * The implicit super() call still runs _GdLocation's constructor, so a LocationFunctionImpl is
     * created from the static mContext as it stands.
     */
    public _DefEmptyGdLocation() {}

    public static _DefEmptyGdLocation getInstance() {
        if (instance == null) {
            // Locks on _GdLocation.class, the same monitor that _GdLocation.getInstance uses for
            // its own lazy creation.
            synchronized (_GdLocation.class) {
                if (instance == null) {
                    instance = new _DefEmptyGdLocation();
                }
            }
        }
        return instance;
    }
    @Override
    public void startLocation(boolean permissionNone, AhLocationCallback<LbsAddress> ahLocationCallback) {
        if (ahLocationCallback != null) {
            ahLocationCallback.onFinish(getDefAMapLocation(AhLocationCallback.CONTENT_NULL_ERROR_CODE), null);
        }
    }

    @Override
    public void startLocation(boolean permissionNone, AhLocationParamConfig option, AhLocationCallback<LbsAddress> ahLocationCallback) {
        if (ahLocationCallback != null) {
            ahLocationCallback.onFinish(getDefAMapLocation(AhLocationCallback.CONTENT_NULL_ERROR_CODE), null);
        }
    }

    @Override
    public AMapLocation getLastLocation() {
        // Returns null, so callers of getLastLocation before init must handle null.
        return null;
    }

    @Override
    public void onDestroy() {

    }
}
