// Stand-in for the AliPrivacy SDK's permission groups (outside privacy SDK): each names its Android permissions.
package com.alibaba.wireless.aliprivacy;

import android.Manifest;

public enum AuthType {
    CAMERA(Manifest.permission.CAMERA),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    MICROPHONE(Manifest.permission.RECORD_AUDIO),
    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    CONTACTS(Manifest.permission.READ_CONTACTS),
    CALENDAR(Manifest.permission.READ_CALENDAR);

    public final String[] permissions;

    AuthType(String... permissions) {
        this.permissions = permissions;
    }
}
