// Stand-in for the AliPrivacy SDK core (outside privacy SDK): permission states from Android's permission
// checks, the app's settings page, remote config kept as given.
package com.alibaba.wireless.aliprivacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.wireless.aliprivacy.adapter.IConfigAdapter;
import com.alibaba.wireless.aliprivacy.router.common.Environment;
import com.alibaba.wireless.aliprivacy.router.listener.OnOpenSettingListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AliPrivacyCore {
    private static final Map<String, String> CONFIG = new HashMap<>();

    public static void init(Context context, IConfigAdapter configAdapter, Object extra) {
        Environment.setAppContext(context);
        if (configAdapter != null) {
            configAdapter.onRegistered();
        }
    }

    public static synchronized void onConfigUpdate(Map<String, String> config) {
        CONFIG.clear();
        if (config != null) {
            CONFIG.putAll(config);
        }
    }

    /** Whether the app's manifest asks for the permission. */
    public static boolean isPermissionConfiged(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static AuthStatus getAuthStatus(Activity activity, AuthType type) {
        return getAuthStatus(activity, type.permissions);
    }

    /** GRANTED when all are granted; else whether the system would show a rationale. */
    public static AuthStatus getAuthStatus(Activity activity, String[] permissions) {
        if (activity == null || permissions == null || permissions.length == 0) {
            return AuthStatus.UNKNOWN;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return activity.shouldShowRequestPermissionRationale(permission)
                        ? AuthStatus.SHOULD_SHOW_RATIONALE : AuthStatus.FIRST_TIME_OR_NEVER_AGAIN;
            }
        }
        return AuthStatus.GRANTED;
    }

    public static void openAuthSettings(Context context) {
        openAuthSettings(context, null);
    }

    /** Opens the app's page in the system settings. */
    public static void openAuthSettings(Context context, OnOpenSettingListener listener) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            if (listener != null) {
                listener.onOpenSuccess(intent);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onOpenFailed(e, intent);
            }
        }
    }

    /**
     * No system prompt is shown, and the listener only gets the current status, where AliPrivacy
     * asks the user first.
     */
    public static void requestAuth(Context context, AuthType type, AuthRequestListener listener) {
        if (listener != null) {
            listener.onResult(type, context instanceof Activity ? getAuthStatus((Activity) context, type) : AuthStatus.UNKNOWN);
        }
    }

    /**
     * Activity.requestPermissions only starts the system prompt and returns at once, so the status
     * passed on is the one before the user answers, not the outcome of the request.
     */
    public static void requestAuth(Context context, String[] permissions, PermissionRequestListener listener) {
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(permissions, 0);
        }
        if (listener != null) {
            listener.onResult(permissions, context instanceof Activity ? getAuthStatus((Activity) context, permissions) : AuthStatus.UNKNOWN);
        }
    }
}
