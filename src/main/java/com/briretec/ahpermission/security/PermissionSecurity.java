/*
 * Decides whether a page on the native, web, tinyapp or flutter platform may request Android
 * runtime permissions, and reports each decision. canRequestPermission reads a remote config group
 * through JKOrangeConfigCenterUtil: a global switch, a per-platform mode, and per-permission lists
 * of allowed page prefixes. The page path is split into a page name and its query part, raw
 * permission strings are collapsed to the group names of PermissionName, and each group is judged
 * against the page name. Development builds show a dialog instead of refusing, and only the block
 * mode makes the method return false. The permission map is static state filled lazily by init().
 */
package com.briretec.ahpermission.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.briretec.client.base.IUrlPage;
import com.briretec.client.global.PageStack;
import com.briretec.client.uitils.AHStringParseUtil;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.utils.JKOrangeConfigCenterUtil;
import com.taobao.diandian.util.AHLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 安全加固策略，browser,dsl,flutter 系统权限使用情况监控与限制
 */
public class PermissionSecurity {
    /**
     * Maps a raw android.permission.* string to its PermissionName group; shared by all instances
     * and null until init() runs.
     */
    private static Map<String, String> permissionMap;

    /**
     * The holder class defers creating the single instance until get() first touches it, relying
     * on the JVM initializing a class only once.
     */
    public static class Holder {
        private static PermissionSecurity INSTANCE = new PermissionSecurity();

        private Holder() {
        }
    }

    public static PermissionSecurity get() {
        return Holder.INSTANCE;
    }

    /**
     * Builds the table only once; several raw permissions share one group, e.g. READ_SMS and
     * SEND_SMS both give "sms". Permissions not listed here, such as phone or sensor ones, get no
     * group.
     */
    private void initPermissionMap() {
        if (permissionMap == null) {
            permissionMap = new HashMap<>();
            permissionMap.put("android.permission.SEND_SMS", PermissionName.SMS);
            permissionMap.put("android.permission.RECEIVE_SMS", PermissionName.SMS);
            permissionMap.put("android.permission.READ_SMS", PermissionName.SMS);
            permissionMap.put("android.permission.RECEIVE_WAP_PUSH", PermissionName.SMS);
            permissionMap.put("android.permission.RECEIVE_MMS", PermissionName.SMS);
            permissionMap.put("android.permission.READ_CONTACTS", PermissionName.CONTACTS);
            permissionMap.put("android.permission.WRITE_CONTACTS", PermissionName.CONTACTS);
            permissionMap.put("android.permission.GET_ACCOUNTS", PermissionName.CONTACTS);
            permissionMap.put("android.permission.READ_CALENDAR", PermissionName.CALENDAR);
            permissionMap.put("android.permission.WRITE_CALENDAR", PermissionName.CALENDAR);
            permissionMap.put("android.permission.CAMERA", PermissionName.CAMERA);
            permissionMap.put("android.permission.ACCESS_BACKGROUND_LOCATION", PermissionName.LOCATION);
            permissionMap.put("android.permission.ACCESS_COARSE_LOCATION", PermissionName.LOCATION);
            permissionMap.put("android.permission.ACCESS_FINE_LOCATION", PermissionName.LOCATION);
            permissionMap.put("android.permission.RECORD_AUDIO", PermissionName.RECORD_AUDIO);
            permissionMap.put("android.permission.READ_EXTERNAL_STORAGE", PermissionName.STORAGE);
            permissionMap.put("android.permission.WRITE_EXTERNAL_STORAGE", PermissionName.STORAGE);
        }
    }

    public static final String PLATFORM_NATIVE = "native";
    public static final String PLATFORM_WEB = "web";
    public static final String PLATFORM_TINYAPP = "tinyapp";
    public static final String PLATFORM_FLUTTER = "flutter";


    private static final String ORANGE_GROUP_KEY = "permission_security";
    private static final String ORANGE_SWITCH = "switch";
    private static final String ORANGE_ENV_ALLOW = "envAllow";

    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    public static final int ENV_ALLOW_OFF=0;
    public static final int ENV_ALLOW_MONITOR=1;
    public static final int ENV_ALLOW_BLOCK=2;

    public static final String RESULT_ALLOW="allow";
    public static final String RESULT_DEV_ALLOW="dev_allow";
    public static final String RESULT_ENV_ALLOW="env_allow";
    public static final String RESULT_REFUSE="refuse";


    /**
     * Reads the "switch" key; SWITCH_ON is passed to the parser as the fallback value, so
     * monitoring stays on unless the config says otherwise.
     */
    public int getActiveStatus() {
        return AHStringParseUtil.parseInt(
                JKOrangeConfigCenterUtil.getInstance().getConfig(ORANGE_GROUP_KEY, ORANGE_SWITCH), SWITCH_ON
        );
    }

    /**
     * envAllow holds a JSON object keyed by platform, e.g. {"web":2,"native":1} gives 2 (block)
     * for "web".
     */
    public int getEnvAllowType(String platform) {
        try {
            String config = JKOrangeConfigCenterUtil.getInstance().getConfig(ORANGE_GROUP_KEY, ORANGE_ENV_ALLOW);
            if (!TextUtils.isEmpty(config)) {
                return JSON.parseObject(config).getIntValue(platform);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With a non-empty config, a platform missing from it reads as 0 through fastjson's
        // getIntValue, i.e. ENV_ALLOW_OFF; only an empty config or a parse failure falls back to
        // monitor mode.
        return ENV_ALLOW_MONITOR;
    }

    /**
     * 对于不作限制的 URL 只进行监控
     */
    private boolean isPageAllow(String permission, String pageName) {
        try {
            // The config key is the group name, e.g. "camera", and its value a comma list of
            // page-name prefixes; with "a.com/scan,b.com" the page "a.com/scan/x" is allowed and
            // "c.com/x" is not.
            String ut = JKOrangeConfigCenterUtil.getInstance().getConfig(ORANGE_GROUP_KEY, permission);
            if (!TextUtils.isEmpty(ut)) {
                String[] urls = ut.split(",");
                for (String u : urls) {
                    if (pageName.startsWith(u)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No list configured for the group, or a read failure, means the page is not restricted
        // and the call is only monitored.
        return true;
    }

    private boolean isDev(String platform, String path) {
        // Every debug build and every environment other than ONLINE counts as development,
        // whatever the page.
        if (GlobalConfig.isDebug() || GlobalConfig.APP_ENVIRONMENT != GlobalConfig.AppEnvironment.ONLINE) {
            return true;
        }
        if (PLATFORM_WEB.equals(platform)) {
            Uri uri = Uri.parse(path.contains("://") ? path : "https://" + path);
            String host = uri.getHost();
            // Web pages on hosts ending with this fixed suffix count as development even in an
            // online release build.
            if (host != null && host.endsWith("wapa.taobao.com")) {
                return true;
            }
        }
        return false;
    }



    /**
     * http://xxx => xxx
     * https://xxx => xxx
     * tinyapp "#/" => "#"
     */
    private static String pageNameConvergence(String platform, String path) {
        // Every occurrence is removed, not only a leading scheme.
        String p = path.replace("https://", "")
                .replace("http://", "");
        if (PLATFORM_TINYAPP.equals(platform)) {
            // E.g. "h/app#/index" becomes "h/app#index".
            return p.replace("#/", "#");
        }
        return p;
    }

    private void showDialog(Context context, String title, String message) {
        // A non-Activity context cannot host the dialog, so the top Activity from PageStack is
        // used instead; nothing is shown when there is none or it is finishing.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = PageStack.getInstance().getTopActivity();
        }
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setCancelable(true);
            builder.setMessage(message + "\n" +
                    "\n请按文档进行申报，否则线上将无法使用该权限" +
                    "\n如有疑问，可联系@张三申报");
            // Copied into a final local because activity is reassigned above and the anonymous
            // listener can only capture effectively final variables.
            Activity finalActivity = activity;
            builder.setPositiveButton("查看文档", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("https://docs.example/docs/share/permission-security?#");
                    finalActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 将URL 和参数分开
     *
     * @return pageName 和 params 数组
     */
    public static String[] splitUrlAndParams(String platform, String path) {
        // Default result is the whole path as page name and empty params, returned as is for
        // native pages, whose path is a class name.
        String[] res = {path, ""};
        if (PLATFORM_NATIVE.equals(platform)) {
            return res;
        }
        try {
            Pattern compile = Pattern.compile("[&=\\?]");
            Matcher matcher = compile.matcher(path);
            if (matcher.find()) {
                int i = matcher.start();
                res[0] = path.substring(0, i);
                res[1] = path.substring(i);
            }
            res[0] = pageNameConvergence(platform, res[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public String[] permissionConvergence(String[] permissions) {
        // The set collapses duplicate groups, so CAMERA, READ_SMS and SEND_SMS yield two entries,
        // "camera" and "sms", in no fixed order. permissionMap must already be filled by init(); a
        // permission without a mapping adds a null entry.
        HashSet<String> set = new HashSet<>();
        for (String permission : permissions) {
            set.add(permissionMap.get(permission));
        }
        return set.toArray(new String[0]);
    }

    /**
     * 调用权限监控
     *
     * @return true 表示当前调用不存在未申报的权限
     * false 表示当前调用存在未申报的权限
     */
    public boolean canRequestPermission(Context context, String platform, String path, String[] permissions) {
        // refuse counts groups refused under block mode; the result is false only if at least one
        // was refused.
        boolean allow = true;
        int refuse = 0;
        try {
            int sc = getActiveStatus();
            // With the switch off or no path, nothing is checked or reported.
            if (sc == SWITCH_OFF||TextUtils.isEmpty(path)) {
                return true;
            }
            // Must run before permissionConvergence, which reads permissionMap.
            init();
            String[] res = splitUrlAndParams(platform, path);
            String pageName = res[0];
            String params = res[1];
            int envAllowType = getEnvAllowType(platform);
            // OFF skips all checks and reporting for this platform.
            if (envAllowType == ENV_ALLOW_OFF) {
                return true;
            }
            String[] pps = permissionConvergence(permissions);
            for (String p:pps) {
                String type = "";
                // Decision order per group: an allowed page wins, then a development build or host
                // (dialog shown, not refused), then the platform mode, where MONITOR lets it
                // through and BLOCK refuses. Any other mode value leaves type empty, which is
                // reported but not refused.
                if (isPageAllow(p, pageName)) {
                    type = RESULT_ALLOW;
                } else {
                    if (isDev(platform, pageName)) {
                        type = RESULT_DEV_ALLOW;
                        showDialog(context, "未申报的权限调用", "path:" + pageName + "\npermission:" + p + "\n");
                    } else if (envAllowType == ENV_ALLOW_MONITOR) {
                        type = RESULT_ENV_ALLOW;
                    } else if (envAllowType == ENV_ALLOW_BLOCK) {
                        refuse++;
                        type = RESULT_REFUSE;
                    }
                }
                AHLog.Logi("PermissionSecurity", "request permission:" + p + " " +
                        type + " page:" + pageName);
                // Reported once per group, with the page name and the split-off params.
                PermissionSecurityMonitor.reportCallPermission(platform, p, pageName, params, type);
            }
        } catch (Throwable e) {
            // An exception ends the loop early; groups refused before it still make the method
            // return false.
            e.printStackTrace();
        }
        if (refuse > 0) {
            allow = false;
        }
        return allow;
    }

    /**
     * Activity 权限调用监控
     */
    public boolean canRequestPermission(Activity activity, String[] permissions) {
        // Without an activity or permissions nothing is checked and the call is allowed.
        if (activity != null && permissions != null) {
            try {
                String platform = null;
                String path = null;
                // Pages implementing IUrlPage supply their own type and URL; others fall back to
                // the native platform, with the Activity class name as path.
                if (activity instanceof IUrlPage) {
                    IUrlPage iUrlPage = (IUrlPage) activity;
                    platform = iUrlPage.getPageType();
                    path = iUrlPage.getPageUrl();
                }
                return canRequestPermission(activity,
                        TextUtils.isEmpty(platform) ? PermissionSecurity.PLATFORM_NATIVE : platform,
                        TextUtils.isEmpty(path) ? activity.getClass().getName() : path,
                        permissions);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Must be called before permissionConvergence; canRequestPermission calls it on each check,
     * and repeated calls change nothing.
     */
    public void init(){
        initPermissionMap();
    }

}
