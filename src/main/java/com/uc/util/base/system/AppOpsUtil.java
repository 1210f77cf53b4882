/*
 * Checks Android app-ops permissions through reflection. checkAppOps turns an operation constant
 * name on AppOpsManager into its int code through ReflectionHelper, then calls checkOpNoThrow with
 * this app's uid and package name. hasAppOps only reports whether the system hands out an app-ops
 * service at all.
 */
package com.uc.util.base.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.reflect.ReflectionHelper;

public class AppOpsUtil {

    public static boolean checkAppOps(Context mContext, String opStr) {
        boolean res = false;
        try {
            Object mAppOps = mContext.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo ai = mContext.getApplicationInfo();
            String pkg = mContext.getApplicationContext().getPackageName();
            int uid = ai.uid;
            Class<?> appOpsClazz = Class.forName("android.app.AppOpsManager");
            // opStr names a constant on AppOpsManager, and the helper resolves it to the int op
            // code that checkOpNoThrow expects.
            int opInt = ReflectionHelper.getIntFileValueFromClass(appOpsClazz, opStr);
            Class[] paramClazzArr = new Class[]{int.class, int.class, String.class};
            Object[] params = new Object[]{opInt, uid, pkg};
            Object result = ReflectionHelper.invokeObjectMethod(mAppOps, "checkOpNoThrow", paramClazzArr, params);
            if (result != null) {
                // A mode of 0 counts as allowed. Any other mode, a null result or any exception
                // leaves the result false.
                res = ((Integer) result).intValue() == 0;
            }
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
        }
        return res;
    }

    public static boolean hasAppOps(Context context) {
        Object object = context.getSystemService(Context.APP_OPS_SERVICE);
        // This is true only when the system returns an app-ops service object for this context.
        return object != null;
    }

    public static void setAppOpsStatus(Context context, String opStr, int mode) {
    }
}
