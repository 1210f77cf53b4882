// Stand-in for Agoo's vendor-channel manager (outside push gateway): asks the callback to register the push
// service of this phone's maker (Build.MANUFACTURER), and keeps the token the vendor reports.
package org.android.agoo.assist;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class AssistManager {
    private static String token;

    public static void init(Context context, AssistCallback callback) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        if (maker.contains("xiaomi") || maker.contains("redmi")) {
            callback.onRegisterXiaomi(context, null, null);
        } else if (maker.contains("huawei")) {
            callback.onRegisterHuawei(context, null);
        } else if (maker.contains("honor")) {
            callback.onRegisterHonor(context);
        } else if (maker.contains("meizu")) {
            callback.onRegisterFlyme(context, null, null);
        } else if (maker.contains("oppo") || maker.contains("oneplus") || maker.contains("realme")) {
            callback.onRegisterOppo(context, null, null);
        } else if (maker.contains("vivo")) {
            callback.onRegisterVivo(context);
        }
    }

    public static synchronized void reportToken(String vendorToken) {
        token = vendorToken;
    }

    public static synchronized String getToken() {
        return token;
    }
}
