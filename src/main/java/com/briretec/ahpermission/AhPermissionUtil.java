/*
 * Runs Android runtime permission requests through a builder task. Callers build a task from a
 * Context and permission list, set callbacks and dialog text, and call execute. The task passes a
 * security gate, skips permissions already held, and starts AhPermissionActivity for the rest. The
 * one pending task sits in a static slot so the static result methods can hand it the outcome; it
 * then runs the granted or denied runnable, records tracking events and is cleared. One
 * SharedPreferences file stores a per-permission "requested before" flag and last denial time, and
 * the flag drives the "never ask again" check.
 */
package com.briretec.ahpermission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briretec.ahpermission.security.PermissionSecurity;
import com.briretec.ahpermission.security.bean.AhPermissionSecurityDescBean;
import com.briretec.client.global.PageStack;
import com.briretec.client.usertrack.UserTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AhPermissionUtil {
    /**
     * The one pending task awaiting a result. realExecute stores a task here just before starting
     * the permission activity, and the result methods hand it the outcome and then set this to
     * null. Only one request can be pending through this class at a time: a later launch replaces
     * the stored task.
     */
    private static PermissionRequestTask sCurrentPermissionRequestTask;
    /**
     * Optional caller-supplied factory set by setPermissionDialogFactory. createPermissionDialog
     * tries it first and uses the default factory when it is null or returns null.
     */
    private static IPermissionDialogFactory permissionDialogFactory;
    private static DefaultPermissionDialogFactory defaultPermissionDialogFactory = new DefaultPermissionDialogFactory();

    /**
     * Name of the SharedPreferences file that holds, for each permission name, the "requested
     * before" boolean and the "<permission>_denied_time" timestamp.
     */
    private static String AH_PERMISSION_SP_NAME = "AH_PERMISSION_SP_NAME";
    /**
     * Intent extra key under which each task passes its popAhPermissionDialogWhenDenied flag to
     * AhPermissionActivity.
     */
    public static final String WHEN_DENIED_EXTRA = "whenDeniedDialog";

    /**
     * Default tracking settings, read through getConfig by appPermissionGrantedTrack.
     * setAppGrantedTrackConfig replaces them for every later event. bizExtensions is null here, so
     * default events carry only the fixed keys.
     */
    private static AppGrantedTrackConfig config = new AppGrantedTrackConfig(
            "alihospital_app.sys_authority.authority.authority_report", "sys_authority", "appbasic",
            "authority_report", null);

    /**
     * Immutable holder of the identifiers that appPermissionGrantedTrack copies into each
     * granted-permission event. bizExtensions may be null. Its entries are added before the fixed
     * keys, so a fixed key with the same name wins.
     */
    public static class AppGrantedTrackConfig {
        private final String spm;
        private final String spmb;
        private final String evct;
        private final String logkey;
        private final Map<String, String> bizExtensions;

        public AppGrantedTrackConfig(String spm, String spmb, String evct, String logkey, Map<String, String> bizExtensions) {
            this.spm = spm;
            this.spmb = spmb;
            this.evct = evct;
            this.logkey = logkey;
            this.bizExtensions = bizExtensions;
        }

        public Map<String, String> getBizExtensions() {
            return bizExtensions;
        }

        public String getEvct() {
            return evct;
        }

        public String getLogkey() {
            return logkey;
        }

        public String getSpm() {
            return spm;
        }

        public String getSpmb() {
            return spmb;
        }
    }

    public static AppGrantedTrackConfig getConfig() {
        return config;
    }

    /**
     * Takes effect for every event tracked after this call, because the tracker reads getConfig()
     * each time rather than keeping its own copy.
     */
    public static void setAppGrantedTrackConfig(AppGrantedTrackConfig config) {
        AhPermissionUtil.config = config;
    }

    /**
     * 校验所有权限是否均已授权
     */
    private static boolean verifyPermissions(int[] grantResults) {
        // An empty array, for example from an interrupted request, counts as not granted, so the
        // task takes the denied path.
        if (grantResults.length < 1) {
            return false;
        }

        // A single non-granted entry fails the whole set. {PERMISSION_GRANTED, PERMISSION_DENIED},
        // that is {0, -1}, returns false at the second element.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 申请权限任务构建方式
     *
     * @param context pass the Activity whenever possible
     */
    public synchronized static PermissionRequestTask buildPermissionTask(Context context, String[] permissions) {
        // Both argument checks log the failure and throw NullPointerException, so a task never
        // exists without a context and at least one permission. An empty array is rejected the
        // same way as null.
        if (context == null) {
            PermissionMonitorUtil.log("build permission task", "failed", "context passed is null");
            throw new NullPointerException("context can not be null");
        }

        if (permissions == null || permissions.length == 0) {
            PermissionMonitorUtil.log("build permission task", "failed", "permission passed is null or empty");
            throw new NullPointerException("permissions can not be null");
        }

        // The task keeps the application context for starting the permission activity and checking
        // permissions. The Activity is kept separately in currentActivity for the security check.
        PermissionRequestTask task = new PermissionRequestTask();

        if (context instanceof Application) {
            task.context = context;
        } else {
            task.context =  context.getApplicationContext();
        }

        // A passed Activity becomes currentActivity. Otherwise the top activity from PageStack is
        // used, and if that is null both fields stay null, so tracking then records a null
        // "topActivity".
        if (context instanceof Activity) {
            task.topActivityName = context.getClass().getSimpleName();
            task.currentActivity = (Activity) context;
        } else {
            Activity topActivity = PageStack.getInstance().getTopActivity();
            if (topActivity != null) {
                task.topActivityName = topActivity.getClass().getSimpleName();
                task.currentActivity = topActivity;
            }
        }

        // The array is stored by reference, so changing it after building changes what execute
        // requests.
        task.permissions = permissions;

        PermissionMonitorUtil.log("build permission task", "success", "");

        return task;
    }

    /**
     * 系统弹窗权限申请任务构建，仅适用于系统弹窗
     */
    public synchronized static PermissionRequestTask buildSystemAlertPermissionTask(Activity activity) {

        // A single SYSTEM_ALERT_WINDOW entry sends realExecute down its overlay branch, and
        // onActivityResult is the matching result path.
        return buildPermissionTask(activity, new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW});
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is pending, either because no overlay request was started or because the result
        // was already consumed, so the result is dropped.
        if (sCurrentPermissionRequestTask == null) {
            return;
        }

        // The overlay settings screen returns no grant array, so one is built from the current
        // Settings.canDrawOverlays state; requestCode, resultCode and data are not consulted.
        // getContext must be read before onPermissionResult, because that call's destroy() nulls
        // the context.
        boolean canDrawOverlays = Settings.canDrawOverlays(sCurrentPermissionRequestTask.getContext());
        String[] permissions = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW};
        int[] grantResults = new int[]{canDrawOverlays ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED};

        sCurrentPermissionRequestTask.onPermissionResult(canDrawOverlays, permissions, grantResults);
        // Clearing after the callback means a second result call for the same request does
        // nothing.
        sCurrentPermissionRequestTask = null;
    }

    /**
     * Handles results the same way as the three-argument overload. The task is told allGranted
     * only when every entry is PERMISSION_GRANTED, and then the slot is cleared.
     */
    public static void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (sCurrentPermissionRequestTask != null) {
            sCurrentPermissionRequestTask.onPermissionResult(verifyPermissions(grantResults), permissions, grantResults);
            sCurrentPermissionRequestTask = null;
        }
    }

    /**
     * requestCode is not used to match a task: whichever task is pending receives these results.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (sCurrentPermissionRequestTask != null) {
            sCurrentPermissionRequestTask.onPermissionResult(verifyPermissions(grantResults), permissions, grantResults);
            sCurrentPermissionRequestTask = null;
        }
    }

    /**
     * A dialog from the external factory wins. If no factory is set, or it returns null, the
     * default factory builds a new AhPermissionDialog, so the result is never null.
     */
    public static Dialog createPermissionDialog(Activity context, String permission, DialogInterface.OnClickListener listener) {
        Dialog dialog = null;
        if (permissionDialogFactory != null) {
            dialog = permissionDialogFactory.create(context, permission, listener);
        }

        if (dialog != null) {
            return dialog;
        }

        return defaultPermissionDialogFactory.create(context, permission, listener);
    }

    /**
     * Reads the flag written by setRequestedPermission, keyed by the full permission string.
     * Returns false when that permission was never recorded.
     */
    public static boolean getRequestedPermissionBefore(Context context, String permission) {
        SharedPreferences preferences = context.getSharedPreferences(AH_PERMISSION_SP_NAME, Context.MODE_PRIVATE);

        return preferences.getBoolean(permission, false);
    }

    public static int toPermissionStatus(Activity activity, String permission, int grantResult) {
        // 返回权限状态：1 已授权，0 未授权，4 已选择不再询问
        int permissionStatus;
        // Example: a denied result for a permission never recorded by setRequestedPermission gives
        // 0, because the stored flag is false. A denied result after the flag was set, with the
        // rationale now false, gives 4. Any other grantResult, including PERMISSION_GRANTED, gives
        // 1.
        if (grantResult == PackageManager.PERMISSION_DENIED) {
            boolean showReasonStatement = isNeverAskAgainSelected(activity, permission);
            if (showReasonStatement) {
                permissionStatus = 4;
            } else {
                permissionStatus = 0;
            }
        } else {
            permissionStatus = 1;
        }
        return permissionStatus;
    }

    /**
     * Returns false without an Activity, and also when the permission is already held
     * (isNeedPermission returns false), so a granted permission is never reported as blocked.
     */
    public static boolean isNeverAskAgainSelected(Activity activity, String permission) {
        if (activity == null) {
            return false;
        }

        if(!PermissionRequestTask.isNeedPermission(permission, activity)){
            return false;
        }

        return neverAskAgainSelected(activity, permission);
    }

    /**
     * The rationale flag is false both before the first request and after "don't ask again", so
     * the stored flag tells these apart. Not requested before gives false; requested before with
     * rationale now false gives true; rationale true gives false.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean neverAskAgainSelected(Activity activity, String permission) {
        boolean prevShouldShowStatus = getRequestedPermissionBefore(activity, permission);
        boolean curShouldShowStatus = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        return prevShouldShowStatus && curShouldShowStatus == false;
    }

    /**
     * Writes true under the permission name. apply() saves to disk later, but the in-memory
     * preferences change at once, so an immediate getRequestedPermissionBefore returns true.
     */
    public static void setRequestedPermission(Context context, String permission) {
        SharedPreferences preferences = context.getSharedPreferences(AH_PERMISSION_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(permission, true);
        editor.apply();
    }

    /**
     * Returns the last stored denial time in epoch milliseconds, or 0 when none was stored. The
     * key adds "_denied_time" to the permission, e.g. "android.permission.CAMERA_denied_time", so
     * it never clashes with the boolean key for the same permission.
     */
    public static Long getPermissionDeniedTime(Context context, String permission) {
        SharedPreferences preferences = context.getSharedPreferences(AH_PERMISSION_SP_NAME, Context.MODE_PRIVATE);

        return preferences.getLong(permission + "_denied_time", 0L);
    }

    /**
     * Each call overwrites the stored time with System.currentTimeMillis(), so only the latest
     * denial is kept.
     */
    public static void updatePermissionDeniedTime(Context context, String permission) {
        SharedPreferences preferences = context.getSharedPreferences(AH_PERMISSION_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        long currentTimeMillis = System.currentTimeMillis();
        editor.putLong(permission + "_denied_time", currentTimeMillis);
        editor.apply();
    }

    /**
     * Builder-style request whose setters return this for chaining. execute applies the security
     * gate, realExecute launches the request, and onPermissionResult finishes it and calls
     * destroy(). After that the context and both runnables are null.
     */
    public static class PermissionRequestTask {

        private Context context;
        private Activity currentActivity;
        private String permissionDialogDesc;
        private String permissionDialogTitle;
        /**
         * -1 marks "no custom icon"; the default factory substitutes its built-in drawable for
         * that value.
         */
        private int permissionDialogIcon = -1;
        private Runnable permissionGrantedRunnable;
        private Runnable permissionDeniedRunnable;
        private String topActivityName;
        private String[] permissions;
        private String explain;
        private HashMap<String, AhPermissionSecurityDescBean> securityDescMap;
        /**
         * Sent to AhPermissionActivity under WHEN_DENIED_EXTRA. It is true unless
         * setPopAhPermissionWhenDenied(false) is called.
         */
        private boolean popAhPermissionDialogWhenDenied = true;

        /**
         * When both pageSecurityEnv and pageUrl are non-empty, execute uses the page-aware
         * security check; if either is empty, the plain check runs.
         */
        private String pageSecurityEnv;
        private String pageUrl;

        /**
         * Sent to AhPermissionActivity as the "processNaverAskedAgain" boolean extra on the
         * regular permission path.
         */
        private boolean processNaverAskedAgain;

        /**
         * 设置授权描述
         *
         * @param desc 内容
         */
        public PermissionRequestTask setPermissionDialogDesc(String desc) {
            // The default factory reads this text through sCurrentPermissionRequestTask, so it
            // replaces the default description only while this task is the pending one. An empty
            // string counts as unset.
            this.permissionDialogDesc = desc;
            PermissionMonitorUtil.log("set custom dialog description: " + desc, "success", null);
            return this;
        }

        /**
         * 设置授权标题
         *
         * @param title 标题
         */
        public PermissionRequestTask setPermissionDialogTitle(String title) {
            // As with the description, an empty title means the default is used, and the value is
            // read only while this task is pending.
            this.permissionDialogTitle = title;
            PermissionMonitorUtil.log("set custom dialog title: " + title, "success", null);
            return this;
        }

        /**
         * 设置授权的类型icon
         *
         * @param icon 图片文件ID
         */
        public PermissionRequestTask setPermissionDialogIcon(@DrawableRes int icon) {
            // Any value other than -1 overrides the default icon, so -1 cannot be passed as a real
            // resource id.
            this.permissionDialogIcon = icon;
            PermissionMonitorUtil.log("set custom dialog icon", "success", null);
            return this;
        }

        /**
         * 设置申请权限通过时的回调
         *
         * @param permissionGrantedRunnable 权限通过时的回调
         */
        public PermissionRequestTask setTaskOnPermissionGranted(Runnable permissionGrantedRunnable) {
            // A null runnable is rejected with a logged NullPointerException. realExecute runs
            // this runnable directly when everything is already held, so it must be set before
            // execute.
            if (permissionGrantedRunnable == null) {
                PermissionMonitorUtil.log("set on permission granted runnable", "failed", "runnable passed is null");
                throw new NullPointerException("permissionGrantedRunnable is null");
            }
            this.permissionGrantedRunnable = permissionGrantedRunnable;
            PermissionMonitorUtil.log("set on permission granted runnable", "success", "");
            return this;
        }

        /**
         * 设置申请权限失败时的回调
         *
         * @param permissionDeniedRunnable 权限拒绝时的回调
         */
        public PermissionRequestTask setTaskOnPermissionDenied(Runnable permissionDeniedRunnable) {
            // Null is allowed. Each place that runs this runnable checks for null first, so a task
            // without one simply skips the denied callback.
            this.permissionDeniedRunnable = permissionDeniedRunnable;
            PermissionMonitorUtil.log("set on permission denied runnable", "success", null);
            return this;
        }


        /**
         * 获取本次授权申请的上下文
         */
        public Context getContext() {
            return context;
        }

        public PermissionRequestTask setRationalStr(String str) {
            this.explain = str;
            return this;
        }

        /**
         * A null map is ignored and leaves any existing map in place. A non-null map is stored by
         * reference, so later setSecurityDesc(key, bean) calls add entries into the caller's map.
         */
        public PermissionRequestTask setSecurityDesc(HashMap<String, AhPermissionSecurityDescBean> descMap) {
            if (descMap != null) {
                this.securityDescMap = descMap;
            }

            return this;
        }

        public PermissionRequestTask setSecurityDesc(String key, AhPermissionSecurityDescBean bean) {

            // Empty keys and null beans are skipped silently. The map is created on first use, and
            // a repeated key overwrites the earlier bean.
            if (!TextUtils.isEmpty(key) && bean != null) {
                if (this.securityDescMap == null) {
                    this.securityDescMap = new HashMap<>();
                }

                this.securityDescMap.put(key, bean);
            }

            return this;
        }

        public PermissionRequestTask setPopAhPermissionWhenDenied(boolean popAhPermissionDialogWhenDenied) {
            this.popAhPermissionDialogWhenDenied = popAhPermissionDialogWhenDenied;
            return this;
        }

        public PermissionRequestTask setSecurityEnvParams(String securityEnv, String pageUrl) {
            this.pageSecurityEnv = securityEnv;
            this.pageUrl = pageUrl;

            return this;
        }

        public void execute() {
            boolean canRequestPermission;

            // Both values must be non-empty to use the page-aware check. currentActivity may be
            // null here when the task was built from a non-Activity context and PageStack had no
            // top activity.
            if (!TextUtils.isEmpty(pageSecurityEnv) && !TextUtils.isEmpty(pageUrl)) {
                canRequestPermission = PermissionSecurity.get().canRequestPermission(currentActivity, pageSecurityEnv, pageUrl, permissions);
            } else {
                canRequestPermission = PermissionSecurity.get().canRequestPermission(currentActivity, permissions);
            }

            if (canRequestPermission) {
                realExecute();
            } else {
                if (permissionDeniedRunnable != null) {
                    permissionDeniedRunnable.run();
                }
            }
        }

        public void realExecute() {
            // Builds a log line that lists each permission followed by ", ", e.g. "permissions
            // requesting: android.permission.CAMERA, SDK version: 30".
            StringBuilder sb = new StringBuilder();
            sb.append("permissions requesting: ");

            for (String permission : permissions) {
                sb.append(permission);
                sb.append(", ");
            }

            sb.append("SDK version: ");
            sb.append(Build.VERSION.SDK_INT);

            PermissionMonitorUtil.log("permission task start executing", "success", sb.toString());

            // Only a request for exactly one SYSTEM_ALERT_WINDOW entry uses the overlay path.
            // Mixed with other permissions, it goes through the regular path and
            // isNeedPermission's overlay check.
            if (permissions.length == 1 && permissions[0].equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                if (!Settings.canDrawOverlays(context)) {
                    Intent intent = createAhPermissionActivityIntent(context, permissions);
                    // The stored context is not an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The task is stored before startActivity so the result methods find it
                    // however soon the result arrives. When overlays are already allowed, the
                    // granted runnable runs at once without tracking or destroy.
                    sCurrentPermissionRequestTask = this;
                    context.startActivity(intent);
                } else {
                    permissionGrantedRunnable.run();
                }
            } else {
                boolean hasPermission = true;
                List<String> requestPermissions = new ArrayList<>();
                // Keeps only permissions still needed, dropping those already held and
                // READ_PHONE_STATE on Android Q and later. For example, with CAMERA held and
                // RECORD_AUDIO not, only RECORD_AUDIO is requested.
                for (String permission : permissions) {
                    if (isNeedPermission(permission, context)) {
                        requestPermissions.add(permission);
                        hasPermission = false;
                    }
                }

                // When every permission is already held, the granted runnable runs and grant
                // events are tracked, but onPermissionResult and destroy are not called on this
                // path.
                if (hasPermission) {
                    permissionGrantedRunnable.run();
                    appPermissionGrantedTrack(permissions);
                } else {
                    // The result later reaches onPermissionResult for this reduced list only, so
                    // monitoring there covers just the permissions actually requested.
                    String[] needPermissions = requestPermissions.toArray(new String[0]);
                    Intent intent = createAhPermissionActivityIntent(context, needPermissions);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    // The security descriptions travel as a Serializable HashMap extra; nothing is
                    // added when no description was set.
                    if (securityDescMap != null) {
                        intent.putExtra("securityDesc", securityDescMap);
                    }

                    intent.putExtra("processNaverAskedAgain", processNaverAskedAgain);

                    sCurrentPermissionRequestTask = this;

                    context.startActivity(intent);
                }
            }
        }

        /**
         * allGranted decides which runnable runs. On the denied path, permissions and grantResults
         * are read as parallel arrays by index, so they must be the same length.
         */
        public void onPermissionResult(boolean allGranted, String[] permissions, int[] grantResults) {
            if (allGranted) {
                if (permissionGrantedRunnable != null) {
                    permissionGrantedRunnable.run();
                    PermissionMonitorUtil.log("permission on granted runnable executed", "success", null);
                }

                // track

                for (String permission : permissions) {
                    // Each permission gets its own success record carrying the top activity name,
                    // then appPermissionGrantedTrack sends one grant event per permission.
                    HashMap<String, String> ext = new HashMap<>();
                    ext.put("topActivity", topActivityName);
                    ext.put("permission", permission);

                    PermissionMonitorUtil.commitSuccess(ext);
                    PermissionMonitorUtil.log("permission granted", "permission: " + permission, null);
                }

                appPermissionGrantedTrack(permissions);
            } else {
                if (permissionDeniedRunnable != null) {
                    permissionDeniedRunnable.run();
                    PermissionMonitorUtil.log("permission on denied runnable executed", "success", null);
                }

                // track

                for (int i = 0; i < permissions.length; i++) {
                    // With a partial denial each index is judged on its own. For {CAMERA,
                    // RECORD_AUDIO} with {0, -1}, CAMERA is committed as success and RECORD_AUDIO
                    // as failure, while only the denied runnable runs and no grant event is sent.
                    String permission = permissions[i];
                    HashMap<String, String> ext = new HashMap<>();
                    ext.put("topActivity", topActivityName);
                    ext.put("permission", permission);

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        PermissionMonitorUtil.commitSuccess(ext);
                        PermissionMonitorUtil.log("permission granted", "permission: " + permission, null);
                    } else {
                        PermissionMonitorUtil.commitFail(ext);
                        PermissionMonitorUtil.log("permission denied", "permission: " + permission, null);
                    }
                }
            }

            // Runs on both branches after the callbacks and releases the context and runnables;
            // this is why onActivityResult reads getContext before calling here.
            destroy();
        }

        /**
         * Sends one custom tracking event per permission. The type is camera, lbs, calendar,
         * microphone or photo, or an empty string for anything else: ACCESS_COARSE_LOCATION gives
         * "lbs", and READ_CONTACTS gives "".
         */
        private void appPermissionGrantedTrack(String[] permissions) {
            for (String permission : permissions) {
                HashMap<String, String> ext = new HashMap<>();

                String type = "";
                if (Manifest.permission.CAMERA.equals(permission)) {
                    type = "camera";
                } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                    type = "lbs";
                } else if (Manifest.permission.READ_CALENDAR.equals(permission) || Manifest.permission.WRITE_CALENDAR.equals(permission)) {
                    type = "calendar";
                } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    type = "microphone";
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    type = "photo";
                }

                // Exceptions while copying bizExtensions are caught and printed, so a failing map
                // only loses its extras. The fixed keys written afterwards overwrite any extension
                // with the same name.
                try {
                    if (getConfig().getBizExtensions() != null) {
                        ext.putAll(getConfig().getBizExtensions());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ext.put("sys_authority", type);
                ext.put("spm-cnt", getConfig().getSpm());
                ext.put("logkey", getConfig().getLogkey());
                ext.put("ev_ct", getConfig().getEvct());

                UserTrackHelper.custom(getConfig().getSpmb(), "", "", "", ext);
            }
        }

        /**
         * Overlay permission is judged by hasFloatPermission and all others by
         * checkSelfPermission. Any exception is logged and returns true, so the permission is
         * requested rather than assumed held.
         */
        public static boolean isNeedPermission(String permission, Context context) {
            try {
                if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                    return !hasFloatPermission(context);
                }
                boolean needPermission = true;
                // hasPermission is true when the check is not PERMISSION_GRANTED. So
                // needPermission turns false when the permission is held, or on Android Q and
                // later when the name ends with "READ_PHONE_STATE". On API 29 an ungranted
                // READ_PHONE_STATE returns false; on API 28 it returns true.
                boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
                boolean isAboveAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                boolean isNeedPhoneState = permission.endsWith("READ_PHONE_STATE");
                //判断是否需要申请权限
                //已授权：不申请
                //未授权：申请；Android Q 及以上不申请读设备信息权限
                PermissionMonitorUtil.log("determine whether need to request permission", "success", "");
                if (!hasPermission || (isAboveAndroidQ && isNeedPhoneState)) {
                    needPermission = false;
                }
                return needPermission;
            } catch (Exception e) {
                e.printStackTrace();

                PermissionMonitorUtil.log("determine whether need to request permission", "failed", "permission: " + permission);
                return true;
            }
        }

        /**
         * On Android O and later, either canDrawOverlays or an app-op mode of MODE_ALLOWED counts
         * as allowed, and a missing AppOpsManager gives false. Below O, only canDrawOverlays is
         * consulted.
         */
        private static boolean hasFloatPermission(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (ops == null) {
                    return false;
                } else {
                    int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                            android.os.Process.myUid(), context.getPackageName());
                    return Settings.canDrawOverlays(context) || mode == AppOpsManager.MODE_ALLOWED;
                }
            } else {
                return Settings.canDrawOverlays(context);
            }
        }

        /**
         * Both request paths build their intent here, so the WHEN_DENIED_EXTRA flag and the
         * "permissions" array are always present; callers add flags and further extras.
         */
        private Intent createAhPermissionActivityIntent(Context context, String[] permissions) {
            Intent intent = new Intent();
            intent.setClass(context, AhPermissionActivity.class);
            intent.putExtra(WHEN_DENIED_EXTRA, popAhPermissionDialogWhenDenied);
            intent.putExtra("permissions", permissions);
            return intent;
        }

        /**
         * Only the context and runnables are cleared. The permissions, dialog texts, security map
         * and activity reference stay on the object.
         */
        private void destroy() {
            context = null;
            permissionGrantedRunnable = null;
            permissionDeniedRunnable = null;
        }
    }

    /**
     * Replaces any earlier factory. Passing null returns to the default-only behaviour, because
     * createPermissionDialog checks for null.
     */
    public static void setPermissionDialogFactory(IPermissionDialogFactory factory) {
        permissionDialogFactory = factory;
        PermissionMonitorUtil.log("set external dialog factory", "success", null);
    }

    public static class DefaultPermissionDialogFactory implements IPermissionDialogFactory {

        /**
         * The private constructor means the static instance in the outer class is the only one,
         * and createPermissionDialog falls back to it.
         */
        private DefaultPermissionDialogFactory() {
        }

        @Override
        public Dialog create(Activity context, String permission, DialogInterface.OnClickListener listener) {
            AhPermissionDialog dialog = new AhPermissionDialog(context);

            // appName stays empty when the label is not a string resource (labelRes is 0) or the
            // lookup throws, so the default descriptions then contain no app name.
            String appName = "";
            try {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                int labelRes = applicationInfo.labelRes;
                appName = labelRes == 0 ? "" : context.getString(labelRes);

                PermissionMonitorUtil.log("get app name for creating default dialog", "success", "appName: " + appName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each branch uses the pending task's custom title, description and icon when set, and
            // otherwise fixed Chinese text with a per-permission drawable. With no task pending,
            // the defaults always apply.
            if (Manifest.permission.CAMERA.equals(permission)) {
                dialog.setOnBthClickListener(listener);

                String title;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogTitle)) {
                    title = sCurrentPermissionRequestTask.permissionDialogTitle;
                } else {
                    title = "打开相机权限";
                }
                dialog.setTitle(title);

                String desc;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogDesc)) {
                    desc = sCurrentPermissionRequestTask.permissionDialogDesc;
                } else {
                    desc = "是否授权" + appName + "访问您的图片和相机";
                }
                dialog.setDescription(desc);

                Integer iconId;
                if (sCurrentPermissionRequestTask != null && sCurrentPermissionRequestTask.permissionDialogIcon != -1) {
                    iconId = sCurrentPermissionRequestTask.permissionDialogIcon;
                } else {
                    iconId = R.drawable.ah_permission_camera_icon;
                }
                dialog.setIcon(iconId);

                PermissionMonitorUtil.log("create default dialog", "success", "permission: " + permission);

                return dialog;
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                dialog.setOnBthClickListener(listener);

                String title;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogTitle)) {
                    title = sCurrentPermissionRequestTask.permissionDialogTitle;
                } else {
                    title = "打开地理位置权限";
                }
                dialog.setTitle(title);

                String desc;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogDesc)) {
                    desc = sCurrentPermissionRequestTask.permissionDialogDesc;
                } else {
                    desc = "是否授权" + appName + "访问您的地理位置信息";
                }
                dialog.setDescription(desc);

                Integer iconId;
                if (sCurrentPermissionRequestTask != null && sCurrentPermissionRequestTask.permissionDialogIcon != -1) {
                    iconId = sCurrentPermissionRequestTask.permissionDialogIcon;
                } else {
                    iconId = R.drawable.ah_permission_location_icon;
                }
                dialog.setIcon(iconId);

                PermissionMonitorUtil.log("create default dialog", "success", "permission: " + permission);

                return dialog;
            } else if (Manifest.permission.READ_CALENDAR.equals(permission) || Manifest.permission.WRITE_CALENDAR.equals(permission)) {
                dialog.setOnBthClickListener(listener);

                String title;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogTitle)) {
                    title = sCurrentPermissionRequestTask.permissionDialogTitle;
                } else {
                    title = "打开日历权限";
                }
                dialog.setTitle(title);

                String desc;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogDesc)) {
                    desc = sCurrentPermissionRequestTask.permissionDialogDesc;
                } else {
                    desc = "是否授权" + appName + "访问您的日历";
                }
                dialog.setDescription(desc);

                Integer iconId;
                if (sCurrentPermissionRequestTask != null && sCurrentPermissionRequestTask.permissionDialogIcon != -1) {
                    iconId = sCurrentPermissionRequestTask.permissionDialogIcon;
                } else {
                    iconId = R.drawable.ah_permission_calendar_icon;
                }
                dialog.setIcon(iconId);

                PermissionMonitorUtil.log("create default dialog", "success", "permission: " + permission);

                return dialog;
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                dialog.setOnBthClickListener(listener);

                String title;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogTitle)) {
                    title = sCurrentPermissionRequestTask.permissionDialogTitle;
                } else {
                    title = "打开存储权限";
                }
                dialog.setTitle(title);

                String desc;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogDesc)) {
                    desc = sCurrentPermissionRequestTask.permissionDialogDesc;
                } else {
                    desc = "是否授权" + appName + "访问您的照片、媒体内容和文件";
                }
                dialog.setDescription(desc);

                Integer iconId;
                if (sCurrentPermissionRequestTask != null && sCurrentPermissionRequestTask.permissionDialogIcon != -1) {
                    iconId = sCurrentPermissionRequestTask.permissionDialogIcon;
                } else {
                    iconId = R.drawable.ah_permission_storage;
                }
                dialog.setIcon(iconId);

                PermissionMonitorUtil.log("create default dialog", "success", "permission: " + permission);

                return dialog;
            } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                dialog.setOnBthClickListener(listener);

                String title;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogTitle)) {
                    title = sCurrentPermissionRequestTask.permissionDialogTitle;
                } else {
                    title = "打开录音权限";
                }
                dialog.setTitle(title);

                String desc;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogDesc)) {
                    desc = sCurrentPermissionRequestTask.permissionDialogDesc;
                } else {
                    desc = "是否授权" + appName + "录音";
                }
                dialog.setDescription(desc);

                Integer iconId;
                if (sCurrentPermissionRequestTask != null && sCurrentPermissionRequestTask.permissionDialogIcon != -1) {
                    iconId = sCurrentPermissionRequestTask.permissionDialogIcon;
                } else {
                    iconId = R.drawable.ah_permission_audio_record_icon;
                }
                dialog.setIcon(iconId);

                PermissionMonitorUtil.log("create default dialog", "success", "permission: " + permission);

                return dialog;
            } else if (Manifest.permission.MODIFY_AUDIO_SETTINGS.equals(permission)) {
                dialog.setOnBthClickListener(listener);

                String title;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogTitle)) {
                    title = sCurrentPermissionRequestTask.permissionDialogTitle;
                } else {
                    title = "打开声音设置权限";
                }
                dialog.setTitle(title);

                String desc;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogDesc)) {
                    desc = sCurrentPermissionRequestTask.permissionDialogDesc;
                } else {
                    desc = "是否授权" + appName + "修改您的声音设置";
                }
                dialog.setDescription(desc);

                Integer iconId;
                if (sCurrentPermissionRequestTask != null && sCurrentPermissionRequestTask.permissionDialogIcon != -1) {
                    iconId = sCurrentPermissionRequestTask.permissionDialogIcon;
                } else {
                    iconId = R.drawable.ah_permission_modify_audio_setting_icon;
                }
                dialog.setIcon(iconId);

                PermissionMonitorUtil.log("create default dialog", "success", "permission: " + permission);

                return dialog;
            } else if (Manifest.permission.BODY_SENSORS.equals(permission) || Manifest.permission.ACTIVITY_RECOGNITION.equals(permission)) {
                dialog.setOnBthClickListener(listener);

                String title;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogTitle)) {
                    title = sCurrentPermissionRequestTask.permissionDialogTitle;
                } else {
                    title = "打开传感器权限";
                }
                dialog.setTitle(title);

                String desc;
                if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogDesc)) {
                    desc = sCurrentPermissionRequestTask.permissionDialogDesc;
                } else {
                    desc = "是否授权" + appName + "访问您的运动传感器";
                }
                dialog.setDescription(desc);

                Integer iconId;
                if (sCurrentPermissionRequestTask != null && sCurrentPermissionRequestTask.permissionDialogIcon != -1) {
                    iconId = sCurrentPermissionRequestTask.permissionDialogIcon;
                } else {
                    iconId = R.drawable.ah_permission_storage;
                }
                dialog.setIcon(iconId);

                PermissionMonitorUtil.log("create default dialog", "success", "permission: " + permission);

                return dialog;
            }

            // Any permission not matched above gets this generic dialog, whose text names the
            // permission itself.
            dialog.setOnBthClickListener(listener);

            String title;
            if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogTitle)) {
                title = sCurrentPermissionRequestTask.permissionDialogTitle;
            } else {
                title = "打开权限";
            }
            dialog.setTitle(title);

            String desc;
            if (sCurrentPermissionRequestTask != null && !TextUtils.isEmpty(sCurrentPermissionRequestTask.permissionDialogDesc)) {
                desc = sCurrentPermissionRequestTask.permissionDialogDesc;
            } else {
                // The "android.permission." prefix is stripped for display:
                // "android.permission.READ_CONTACTS" appears as "READ_CONTACTS" between the app
                // name and the fixed suffix.
                desc = "请授予" + appName + permission.replace("android.permission.", "") + "权限以继续使用当前功能";
            }
            dialog.setDescription(desc);

            Integer iconId;
            if (sCurrentPermissionRequestTask != null && sCurrentPermissionRequestTask.permissionDialogIcon != -1) {
                iconId = sCurrentPermissionRequestTask.permissionDialogIcon;
            } else {
                iconId = R.drawable.ah_permission_storage;
            }
            dialog.setIcon(iconId);

            PermissionMonitorUtil.log("create default dialog", "success", "permission: " + permission);

            return dialog;
        }
    }
}
