/*
 * Static helpers that report device, screen, network and app-package facts from an Android
 * Context, each call independent except getImei, which caches a non-empty result in a shared
 * static field. Build fields, display metrics and telephony IDs are read through wrapper classes
 * whose static methods take the platform object as their argument, and most of these helpers
 * declare Throwable, so callers must catch it. Package lookups catch NameNotFoundException and
 * fall back to a default: a null icon, version code 0 or an empty version name.
 */
package com.uc.platform.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;

public class DeviceInfo {

  /**
   * Empty means nothing is cached yet; getImei writes its read here, so a null or empty read
   * leaves the cache empty and the next call queries again.
   */
  private static String sImei = "";

  public static String getAndroidVersion() throws Throwable {
    return Build.VERSION.getRELEASE();
  }

  public static Drawable getAppIcon(@NonNull Context context) {
    Drawable icon = null;
    PackageManager pm = context.getPackageManager();
    try {
      ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
      icon = pm.getApplicationIcon(applicationInfo);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return icon;
  }

  public static String getBrand() throws Throwable {
    return Build.getBRAND();
  }

  /** 2: wifi connected; 1: otherwise */
  public static int getCurrAccessPointType(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Only the Wi-Fi network is checked, so cellular, ethernet and no network at all all yield 1.
    NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (info != null && info.isConnected()) {
      return 2;
    }
    return 1;
  }

  public static int getDeviceHeight(@NonNull Context context) throws Throwable {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getMetrics(
        wm.getDefaultDisplay(), dm);
    // Height is the larger of the two pixel dimensions, so the result does not change with
    // orientation; a 1080x2340 display gives 2340 in portrait and in landscape.
    return Math.max(
        com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(dm),
        com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(
            dm));
  }

  public static int getDeviceWidth(@NonNull Context context) throws Throwable {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getMetrics(
        wm.getDefaultDisplay(), dm);
    // Width is the smaller dimension, so the same 1080x2340 display gives 1080 whichever way it is
    // rotated.
    return Math.min(
        com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(dm),
        com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(
            dm));
  }

  @SuppressLint("MissingPermission")
  public static String getImei(@NonNull Context context) throws Throwable {
    // A cached value skips the telephony query entirely; TextUtils.isEmpty treats both null and ""
    // as not cached.
    if (!TextUtils.isEmpty(sImei)) {
      return sImei;
    }
    // Stays null if the service lookup or the ID read throws, since every Exception is swallowed;
    // getImsi instead returns "" in that case.
    String imei = null;
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      imei =
          com.alibaba.wireless.security.aopsdk.replace.android.telephony.TelephonyManager
              .getDeviceId(tm);
      sImei = imei;
    } catch (Exception e) {
    }
    return imei;
  }

  @SuppressLint("MissingPermission")
  public static String getImsi(Context context) throws Throwable {
    // Returns "" when the service is missing or the read throws; nothing is cached, so each call
    // queries the telephony service again.
    String imsi = "";
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null) {
        imsi =
            com.alibaba.wireless.security.aopsdk.replace.android.telephony.TelephonyManager
                .getSubscriberId(tm);
      }
    } catch (Exception e) {
    }
    return imsi;
  }

  public static String getLogicalScreenResolution(Context context) throws Throwable {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getMetrics(
        wm.getDefaultDisplay(), dm);
    // Pixel sizes divided by density give dp, and the int cast truncates: 1080 px at density 2.75
    // is 392.7, which becomes 392.
    float density = dm.density;
    int dpWidth =
        (int)
            (com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(dm)
                / density);
    int dpHeight =
        (int)
            (com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(
                    dm)
                / density);
    // Height comes first, as in getScreenResolution, and both values follow the current
    // orientation, unlike getDeviceHeight and getDeviceWidth.
    return dpHeight + "x" + dpWidth;
  }

  public static String getManufacturer() throws Throwable {
    return Build.getMANUFACTURER();
  }

  public static String getModel() throws Throwable {
    return Build.getMODEL();
  }

  public static String getScreenResolution(Context context) throws Throwable {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getMetrics(
        wm.getDefaultDisplay(), dm);
    // Raw pixel height then width, so a portrait 1080x2340 display gives "2340x1080" and the
    // numbers swap when it rotates.
    return com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(
            dm)
        + "x"
        + com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
            .getwidthPixels(dm);
  }

  public static int getSdkInt() {
    // Read straight from the platform Build class instead of the wrapper, which is why this method
    // declares no Throwable.
    return android.os.Build.VERSION.SDK_INT;
  }

  @SuppressWarnings("deprecation")
  public static int getVersionCode(@NonNull Context context) {
    int versionCode = 0;
    PackageManager pm = context.getPackageManager();
    try {
      PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
      // Uses the deprecated int versionCode field; if the package lookup fails the initial 0 is
      // returned.
      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  public static String getVersionName(@NonNull Context context) {
    String versionName = "";
    PackageManager pm = context.getPackageManager();
    try {
      PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
      // versionName can itself be null when the manifest sets none; the "" default only covers a
      // failed lookup.
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }
}
