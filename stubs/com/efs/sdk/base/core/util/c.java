// Stand-in for the EFS APM SDK's channel reader (obfuscated name, outside): the channel the package carries in
// its manifest meta-data "CHANNEL"; a package without one throws, as an unsigned channel block does.
package com.efs.sdk.base.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class c {
    public static String getChannel(Context context) throws Exception {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
        if (channel == null) {
            throw new IllegalStateException("no channel in the package");
        }
        return String.valueOf(channel);
    }
}
