/*
 * Static helpers for routing: they convert between Bundle, Map, JSONObject and string maps, using
 * fastjson for values that are not scalars. They also wrap fastjson parsing and URL encoding so
 * that a failure yields null or an empty string instead of an exception, and they start
 * activities. The startActivity overloads pass from a Class to a class name to an Intent, using
 * NO_NEED_REQUEST_CODE unless a request code is given. The last overload chooses between
 * startActivity, startActivityForResult and a new-task launch from the context's type.
 */
package com.briretec.router.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description : 路由工具
 */
public class RouteUtil {

    /**
     * Sentinel meaning a plain startActivity instead of startActivityForResult, so a caller that
     * passes -1 as its own request code never gets a result callback.
     */
    public static final int NO_NEED_REQUEST_CODE = -1;

    public static final String OPAQUE_PAGE = "1";//不透明页面
    public static final String TRANSLUCENT_PAGE = "0";//半透明（透明）页面

    private static final String TAG = "RouteUtil";
    public static final String OPAQUE_PAGE_KEY = "opaque";

    /**
     * These keys are public and not final, so any code can reassign them at runtime.
     */
    public static String PAGE_NAME_EXTRA = "flutter_page_name_extra";
    public static String PAGE_PARA_EXTRA = "flutter_page_para_extra";
    public static String PAGE_URL_EXTRA = "flutter_page_url_extra";

    private RouteUtil() {
        // Throwing here blocks instantiation even through reflection on the private constructor.
        throw new UnsupportedOperationException("cannot be instantiated!");
    }

    /**
     * 将Bundle转换为Map
     *
     * @param bundle
     * @return
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        if (bundle == null) {
            // Null input gives null rather than an empty map, so callers must check the result.
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Values keep their runtime types, and null values are kept as null entries, unlike in
            // bundleToStringMap.
            map.put(key, bundle.get(key));
        }
        return map;
    }

    /**
     * 将Bundle转换为Map<String, String>，非基本类型的值转为JSON字符串
     *
     * @param bundle
     * @return
     */
    @Nullable
    public static Map<String, String> bundleToStringMap(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Null keys and null values are skipped, so the result can hold fewer entries than the
            // bundle has keys.
            if (key == null) {
                continue;
            }
            Object value = bundle.get(key);
            if (value == null) {
                continue;
            }
            // Scalars use toString, so Integer 3 becomes "3". Anything else, such as a list of "a"
            // and "b", is serialized by fastjson to ["a","b"].
            if (isBaseType(value)) {
                map.put(key, value.toString());
            } else {
                map.put(key, JSON.toJSONString(value));
            }
        }
        return map;
    }

    /**
     * 将对象(Map<String, Object>)转换为引用类型(Map<String, String>)
     *
     * @param objectMap
     * @return
     */
    @Nullable
    public static Map<String, String> convertMap(Map<String, Object> objectMap) {
        if (objectMap == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Same rule as bundleToStringMap, except that only null values are dropped and a null
            // key is kept.
            if (value == null) {
                continue;
            }
            if (isBaseType(value)) {
                map.put(key, value.toString());
            } else {
                map.put(key, JSON.toJSONString(value));
            }
        }
        return map;
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String appName;
        try {
            // If the package lookup fails, this returns an empty string, which SchemeUtil places
            // directly into its dialog title.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appName = "";
        }
        return appName;
    }

    public static boolean isAppInstalled(Context context, String uri) {
        // The uri argument is compared case-insensitively against each installed package name, and
        // the loop stops at the first match.
        if (context == null || TextUtils.isEmpty(uri)) {
            return false;
        }
        boolean installed = false;
        try {
            List<PackageInfo> packages = com.alibaba.wireless.security.aopsdk.replace.android.content.pm.PackageManager.getInstalledPackages(context.getApplicationContext().getPackageManager(), 0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equalsIgnoreCase(uri)) {
                    installed = true;
                    break;
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including a failed package query, is only logged, so the method then
            // reports false.
            RouteLog.e(TAG, "checkAppInstalled error: " + e.getMessage());
        }
        return installed;
    }

    /**
     * 判断Object的类型
     *
     * @param object
     * @return
     */
    private static boolean isBaseType(@NonNull Object object) {
        // The test compares exact classes, so subclasses, arrays and types such as BigDecimal are
        // not base types and get JSON-serialized by the callers.
        Class<?> className = object.getClass();
        return className.equals(String.class) ||
                className.equals(Character.class) ||
                className.equals(Byte.class) ||
                className.equals(Short.class) ||
                className.equals(Integer.class) ||
                className.equals(Long.class) ||
                className.equals(Float.class) ||
                className.equals(Double.class) ||
                className.equals(Boolean.class);
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("http")
                || url.startsWith("https")
                || url.startsWith("Http")
                || url.startsWith("Https")) {
            return true;
        }

        return false;
    }

    @Nullable
    public static Map<String, String> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        String key, value;
        for (String jsonKey : json.keySet()) {
            key = jsonKey;
            Object obj = json.get(jsonKey);

            if (obj != null) {
                // Every non-null value goes through toString, so a nested fastjson JSONObject or
                // JSONArray becomes its JSON text.
                value = obj.toString();
                map.put(key, value);
            }
        }

        return map;
    }

    /**
     * 从Map中生成Bundle
     *
     * @param map
     * @return
     */
    @Nullable
    public static Bundle mapToBundle(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Every value is stored with putString, so receivers must read all extras as strings.
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * 安全的parse JSON对象， 出错后返回null
     *
     * @param text
     * @param clazz
     * @param <T>
     * @return
     */
    @Nullable
    public static <T> T safeParseJSONObject(String text,
                                            Class<T> clazz) {
        try {
            // Any Exception from malformed text is swallowed, so a null result cannot tell a parse
            // failure from a parse that produced null.
            return JSON.parseObject(text, clazz);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 安全的parse JSON对象， 出错后返回null
     *
     * @param text
     * @return
     */
    @Nullable
    public static JSONObject safeParseJSONObject(String text) {
        try {
            return JSON.parseObject(text);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 安全的Parse map，出错后返回null
     *
     * @param text
     * @param clazz
     * @param <T>
     * @return
     */
    @Nullable
    public static <T> Map<String, T> safeParseMap(String text,
                                                  Class<T> clazz) {
        try {
            // The anonymous TypeReference takes clazz as its type argument, so fastjson builds
            // each map value as T; SchemeUtil passes List.class to get list values.
            return JSON.parseObject(text,
                    new TypeReference<Map<String, T>>(clazz) {
                    });
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 安全的Parse 列表，出错后返回null
     *
     * @param text
     * @param clazz
     * @param <T>
     * @return
     */
    @Nullable
    public static <T> List<T> safeParseJSONArray(String text,
                                                 Class<T> clazz) {
        try {
            return JSON.parseArray(text, clazz);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 安全的Decode URL
     *
     * @param url
     * @return
     */
    @NonNull
    public static String safeDecodeUTF8(String url) {
        try {
            // Decoding "a%20b" or "a+b" gives "a b". A malformed escape such as "%zz", or null
            // input, gives "" instead of throwing.
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 安全的Encode URL
     *
     * @param url
     * @return
     */
    @NonNull
    public static String safeEncodeUTF8(String url) {
        try {
            // Encoding "a b" gives "a+b". Null input throws inside encode, so it returns "".
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 启动某Activity
     *
     * @param context
     * @param clazz
     * @param bundle
     */
    public static void startActivity(Context context, Class<? extends Activity> clazz, @Nullable Bundle bundle) {
        startActivity(context, clazz, bundle, NO_NEED_REQUEST_CODE);
    }

    public static void startActivity(Context context, Class<? extends Activity> clazz, @Nullable Bundle bundle, int requestCode) {
        // A null context or class makes the call do nothing, without any error.
        if (context == null || clazz == null) {
            return;
        }
        startActivity(context, clazz.getName(), bundle, requestCode);
    }

    /**
     * 启动某Activity
     *
     * @param context
     * @param className
     * @param bundle
     */
    public static void startActivity(Context context, String className, @Nullable Bundle bundle) {
        startActivity(context, className, bundle, NO_NEED_REQUEST_CODE);
    }

    public static void startActivity(Context context, String className, @Nullable Bundle bundle, int requestCode) {
        if (context == null || TextUtils.isEmpty(className)) {
            return;
        }
        Intent intent = new Intent();
        // setClassName uses the context's package, so className must name an activity in this app.
        // An empty name returns early and silently.
        intent.setClassName(context, className);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(context, intent, requestCode);
    }

    /**
     * 启动某Activity
     *
     * @param context
     * @param intent
     */
    public static void startActivity(Context context, Intent intent) {
        startActivity(context, intent, NO_NEED_REQUEST_CODE);
    }

    public static void startActivity(Context context, Intent intent, int requestCode) {
        // Only an Activity context uses the request code. From any other context, the code is
        // ignored and no result can come back.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (requestCode == NO_NEED_REQUEST_CODE) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            // Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or Android
            // throws. addFlags keeps any flags the caller already set on the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
