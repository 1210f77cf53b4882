/*
 * Looks up device and network identifiers and keeps most of them in static fields after the first
 * lookup. Each cached getter follows one pattern: while its field is null it tries the lookup
 * once, prints any Throwable, and stores an empty string when nothing was found, so a failed
 * lookup is not repeated. The getters that need the Application return an empty string without
 * caching when AHBaseUtils has none yet, so a later call can still succeed. getVersionName keeps
 * no cache and returns null on failure.
 */
package com.taobao.selvodor.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings;
import com.briretec.client.baseutils.AHBaseUtils;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * 设备信息工具类
 */
public class AHDeviceInfoUtils {

    /**
     * A null field means not looked up yet, and an empty string means looked up with no result;
     * after either a result or the empty string is stored, it is returned from then on.
     */
    private static String sLocalIPAddress;
    private static String sIMEI;
    private static String sIMSI;
    private static String sMacAddress;
    private static String sAndroidId;
    private static String sSSID;
    public static String getLocalIPAddress() {
        if (sLocalIPAddress == null) {
            // The do-while(false) runs exactly once and only groups the lookup with its default
            // step.
            do {
                try {
                    final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface networkInterface : interfaces) {
                        final List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                        for (InetAddress address : addresses) {
                            if (!address.isLoopbackAddress()) {
                                final String ip = address.getHostAddress();
                                boolean isIPv4 = ip.indexOf(':') < 0;
                                if (isIPv4) {
                                    sLocalIPAddress = ip;
                                    // This break leaves only the inner address loop, and the outer
                                    // loop goes on to later interfaces, so the stored value is the
                                    // last non-loopback IPv4 address found.
                                    break;
                                }
                            }
                        }
                    }
                } catch (final Throwable t) {
                    t.printStackTrace();
                }

                // Also reached when there are no interfaces or only loopback ones; caching the
                // empty string stops later calls from scanning again.
                if (sLocalIPAddress == null) {
                    sLocalIPAddress = "";
                }
            } while (false);
        }
        return sLocalIPAddress;
    }

    /**
     * IMEI
     *
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getImei() {
        if (sIMEI == null) {
            do {
                Application app = AHBaseUtils.getInstance().getApplication();
                // Returning here caches nothing, so a call made before the Application is set up
                // can be retried later.
                if (app == null) {
                    return "";
                }
                try {
                    TelephonyManager manager = (TelephonyManager) AHBaseUtils.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                    // The device ID is read through the security SDK's TelephonyManager wrapper
                    // rather than the platform method.
                    sIMEI = com.alibaba.wireless.security.aopsdk.replace.android.telephony.TelephonyManager.getDeviceId(manager);
                } catch (final Throwable t) {
                    t.printStackTrace();
                }

                if (sIMEI == null) {
                    sIMEI = "";
                }
            } while (false);
        }
        return sIMEI;
    }

    /**
     * IMSI
     *
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getImsi() {
        if (sIMSI == null) {
            do {
                Application app = AHBaseUtils.getInstance().getApplication();
                if (app == null) {
                    return "";
                }
                try {
                    TelephonyManager manager = (TelephonyManager) AHBaseUtils.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                    // Unlike getImei, a null manager is checked here, which leaves sIMSI null
                    // until the default below sets it.
                    if (manager != null) {
                        sIMSI = com.alibaba.wireless.security.aopsdk.replace.android.telephony.TelephonyManager.getSubscriberId(manager);
                    }
                } catch (final Throwable t) {
                    t.printStackTrace();
                }

                if (sIMSI == null) {
                    sIMSI = "";
                }
            } while (false);
        }
        return sIMSI;
    }

    /**
     * 获取Mac地址
     *
     * @return
     */
    public static String getMacAddress() {
        if (sMacAddress == null) {
            do {
                try {
                    final Enumeration<NetworkInterface> interfaces =
                            NetworkInterface.getNetworkInterfaces();
                    if (interfaces != null) {
                        // The Wi-Fi interface name comes from the system property wifi.interface,
                        // read by reflection on the hidden SystemProperties class. It falls back
                        // to wlan0 when the property is unset.
                        Class<?> c = Class.forName("android.os.SystemProperties");
                        Method get = c.getMethod("get", String.class, String.class);
                        String name = (String) get.invoke(null, "wifi.interface", "wlan0");

                        while (interfaces.hasMoreElements()) {
                            final NetworkInterface iface = interfaces.nextElement();
                            // Only the interface whose name matches, ignoring case, is read.
                            if (!name.equalsIgnoreCase(iface.getName())) {
                                continue;
                            }
                            final byte[] mac = com.alibaba.wireless.security.aopsdk.replace.java.net.NetworkInterface.getHardwareAddress(iface);
                            if (mac == null || mac.length == 0) {
                                continue;
                            }

                            final StringBuilder buf = new StringBuilder();
                            for (byte aMac : mac) {
                                // Each byte becomes two uppercase hex digits and a colon, and
                                // negative bytes print unsigned. For example, bytes 0x0A and 0xFF
                                // give "0A:FF:" before the trailing colon is removed below.
                                buf.append(String.format("%02X:", aMac));
                            }
                            if (buf.length() > 0) {
                                buf.deleteCharAt(buf.length() - 1);
                            }
                            // The loop keeps going after a match, so if more than one interface
                            // matched, the last one would be kept.
                            sMacAddress = buf.toString();
                        }
                    }
                } catch (final Throwable t) {
                    t.printStackTrace();
                }

                if (sMacAddress == null) {
                    sMacAddress = "";
                }
            } while (false);
        }
        return sMacAddress;
    }

    /**
     * 获取android设备唯一id
     *
     * @return
     */
    public static String getAndroidId() {
        if (sAndroidId == null) {
            do {
                Application app = AHBaseUtils.getInstance().getApplication();
                if (app == null) {
                    return "";
                }
                try {
                    // Reads the android_id secure setting through the security SDK's Settings
                    // wrapper; a null result is stored as an empty string below.
                    sAndroidId = Settings.Secure.getString(AHBaseUtils.getInstance().getApplication().getContentResolver(), "android_id");
                } catch (final Throwable t) {
                    t.printStackTrace();
                }

                if (sAndroidId == null) {
                    sAndroidId = "";
                }
            } while (false);
        }
        return sAndroidId;
    }


    /**
     * 获取当前版本版本名称
     *
     * @return
     */
    public static String getVersionName() {
        Application app = AHBaseUtils.getInstance().getApplication();
        if (app == null) {
            // Unlike the cached getters, this returns null rather than an empty string, both here
            // and when the package lookup fails.
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            // Flag 0 requests no extra PackageInfo sections, since only versionName is read.
            packageInfo = AHBaseUtils.getInstance().getApplication().getApplicationContext().getPackageManager().getPackageInfo(AHBaseUtils.getInstance().getApplication().getApplicationContext().getPackageName(), 0);
            return packageInfo.versionName;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * wifi名称
     *
     * @return
     */
    public static String getWiFiSSID() {
        if (sSSID == null) {
            do {
                Application app = AHBaseUtils.getInstance().getApplication();
                if (app == null) {
                    return "";
                }
                try {
                    WifiManager wm = (WifiManager) AHBaseUtils.getInstance().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // Fetched through the security SDK's WifiManager wrapper. The platform's
                    // getSSID returns the name wrapped in double quotes when it decodes as UTF-8,
                    // and the value is cached as returned.
                    WifiInfo info = com.alibaba.wireless.security.aopsdk.replace.android.net.wifi.WifiManager.getConnectionInfo(wm);
                    if (info != null) {
                        sSSID = info.getSSID();
                    }
                } catch (final Throwable t) {
                    t.printStackTrace();
                }

                if (sSSID == null) {
                    sSSID = "";
                }
            } while (false);
        }
        return sSSID;
    }
}
