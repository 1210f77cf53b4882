/*
 * Maps permission names to a title-and-content explanation bean, filled once with built-in texts
 * in the static initializer and open to overrides through the two put methods. Lookups go through
 * getSecurityDesc, which falls back to a shared default entry, so callers such as the security
 * description view get a bean for any input. The map is static, so a registration from any caller
 * changes what every later lookup returns.
 */
package com.briretec.ahpermission.security.util;

import android.Manifest;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.briretec.ahpermission.security.bean.AhPermissionSecurityDescBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认提供的安全提示说明，端可以选择接受或者自定义。
 */
public final class AhPermissionSecurityDescProvider {

    /**
     * Keyed by Android permission strings plus one private default key. Several permissions share
     * a single bean instance, for example the two location permissions.
     */
    private static final Map<String, AhPermissionSecurityDescBean> securityDescMap;

    static {
        securityDescMap = new HashMap<>();
        // SECURITY_DESC_DEFAULT is a compile-time constant, so using it here works even though the
        // field is declared after this block.
        initDefaultDesc();
        initLocationDesc();
        initCameraDesc();
        initAudioDesc();
        initStorageDesc();
        initCalendarDesc();
        initPhoneDesc();
        initBodySensorDesc();
    }

    /**
     * 默认的key
     */
    private static final String SECURITY_DESC_DEFAULT = "SECURITY_DESC_DEFAULT";

    private AhPermissionSecurityDescProvider() {}

    @NonNull
    public static AhPermissionSecurityDescBean getSecurityDesc(String permission) {
        AhPermissionSecurityDescBean securityDescBean = null;
        if (!TextUtils.isEmpty(permission)) {
            securityDescBean = securityDescMap.get(permission);
            if (securityDescBean != null) {
                return securityDescBean;
            }
        }
        return securityDescMap.get(SECURITY_DESC_DEFAULT);
    }

    private static void initAudioDesc() {
        AhPermissionSecurityDescBean bean = new AhPermissionSecurityDescBean(
            "麦克风访问权限",
            "为帮助您提供语音或客服等语音输入的服务，申请访问您的麦克风权限");
        securityDescMap.put(Manifest.permission.RECORD_AUDIO, bean);
    }

    private static void initBodySensorDesc() {
        AhPermissionSecurityDescBean bean = new AhPermissionSecurityDescBean(
            "运动与健身权限",
            "为向您提供健康打卡等基于步数统计的服务，申请访问您的运动与健身权限");
        securityDescMap.put(Manifest.permission.BODY_SENSORS, bean);
        // Both sensor permissions get the same instance, so one explanation covers the pair.
        securityDescMap.put(Manifest.permission.ACTIVITY_RECOGNITION, bean);
    }

    private static void initCalendarDesc() {
        AhPermissionSecurityDescBean bean = new AhPermissionSecurityDescBean(
            "日历访问权限",
            "为向您提供预约提醒功能服务等，申请访问您的日历权限");
        securityDescMap.put(Manifest.permission.READ_CALENDAR, bean);
        securityDescMap.put(Manifest.permission.WRITE_CALENDAR, bean);
    }

    private static void initCameraDesc() {
        AhPermissionSecurityDescBean bean = new AhPermissionSecurityDescBean(
            "相机访问权限",
            "为帮助您使用扫码、更换头像和图文问诊等需要拍摄、拍照的服务，申请访问您的相机权限");
        securityDescMap.put(Manifest.permission.CAMERA, bean);
    }

    private static void initDefaultDesc() {
        AhPermissionSecurityDescBean bean = new AhPermissionSecurityDescBean(
            "设备权限",
            "为向您提供健康医疗服务，申请访问您的设备权限");
        // Replacing this key later through putDefaultSecurityDesc changes the fallback for every
        // unmatched permission.
        securityDescMap.put(SECURITY_DESC_DEFAULT, bean);
    }

    private static void initLocationDesc() {
        AhPermissionSecurityDescBean locationBean = new AhPermissionSecurityDescBean(
            "位置信息权限",
            "为方便您在使用城市定位等服务时提供地理位置相关信息，申请访问您的位置信息权限");
        // Coarse and fine location share this instance, so a caller that collects results in a set
        // gets one entry for the pair.
        securityDescMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, locationBean);
        securityDescMap.put(Manifest.permission.ACCESS_FINE_LOCATION, locationBean);
    }

    private static void initPhoneDesc() {
        AhPermissionSecurityDescBean bean = new AhPermissionSecurityDescBean(
            "电话状态权限",
            "为向您提供信息展示、账号登录、安全保障等服务，申请使用您的设备标识等信息");
        securityDescMap.put(Manifest.permission.READ_PHONE_STATE, bean);
        securityDescMap.put(Manifest.permission.CALL_PHONE, bean);
    }

    private static void initStorageDesc() {
        AhPermissionSecurityDescBean bean = new AhPermissionSecurityDescBean(
            "相册访问权限",
            "为帮助您使用更换头像、图文问诊等需要上传图片的服务，申请访问您的相册权限");
        securityDescMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, bean);
        securityDescMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, bean);
    }

    /**
     * Null is ignored, so the default entry can never become null and getSecurityDesc keeps
     * returning a non-null result.
     */
    public static void putDefaultSecurityDesc(AhPermissionSecurityDescBean securityDesc) {
        if (securityDesc != null) {
            securityDescMap.put(SECURITY_DESC_DEFAULT, securityDesc);
        }
    }

    /**
     * Adds or replaces a mapping, and ignores null or empty keys and null beans. The key need not
     * be a platform permission, but a lookup only matches the exact string passed to
     * getSecurityDesc.
     */
    public static void putSecurityDesc(String key, AhPermissionSecurityDescBean securityDesc) {
        if (!TextUtils.isEmpty(key) && securityDesc != null) {
            securityDescMap.put(key, securityDesc);
        }
    }
}
