/*
 * Static helpers for several jobs: a private-directory layout for report files, a success counter,
 * runtime-permission lookups against the manifest, a reflective list of live activities, file
 * hashing and zipping, and a preferences-backed loader of network switches. Every directory helper
 * resolves under one private base directory that getSubDir creates lazily and keeps in baseDir.
 * Permission work runs through getManifestNames, which tests each candidate with
 * hasPermissionInManifest, and toPermissionStatus, which keeps a per-permission "denied before"
 * flag; strictestStatus folds several statuses into one. The SharedPreferences helpers do nothing
 * useful until register assigns mSPreferences: reads return their defaults and writes are dropped.
 */
package _COROUTINE;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.ArrayMap;

import androidx.activity.ComponentDialog$$ExternalSyntheticApiModelOutline0;
import androidx.core.app.ActivityCompat;

import com.efs.sdk.base.WPKReporter;
import com.efs.sdk.base.core.d.a_2;
import com.efs.sdk.base.core.common.b_2;
import com.efs.sdk.base.core.common.e;
import com.efs.sdk.base.core.common.f;
import com.efs.sdk.base.core.util.c;
import com.taobao.android.ab.api.ABGlobal;
import com.taobao.orange.OrangeConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.android.adapter.RemoteConfigImp$1;
import org.android.adapter.SwitchConfig;
import org.android.netutil.UtilTool;
import org.android.spdy.SpdyAgent;
import org.android.spdy.spduLog;

public abstract class _BOUNDARY {
  /**
   * Name passed to Context.getDir by getPrivateDir. Because getDir prefixes "app_", the base
   * directory ends up as "app_efs" under the app's data directory.
   */
  public static String cacheDirName = "efs";
  /**
   * Created once by getSubDir and shared by every directory helper. Only the first Application
   * passed in decides where it points.
   */
  public static File baseDir;
  /**
   * Latches to true once debug mode has been seen. After that, isDebugMode no longer consults
   * debugModeCache.
   */
  public static boolean debugModeResolved;
  /**
   * Null until isDebugMode first probes the marker file. Afterwards it holds that single probe
   * result for the rest of the process.
   */
  public static Boolean debugModeCache;
  /**
   * Assigned by register. Each get, set and remove helper checks it for null, so calls made before
   * register fall back to defaults or do nothing.
   */
  public static SharedPreferences mSPreferences = null;
  /**
   * While this is null, incrementSuccessRate does nothing.
   */
  public static b_2 reporter;

  /**
   * Increments a counter whose key joins the three arguments with backticks.
   */
  public static void incrementSuccessRate(String stage, String type, String subtype) {
    if (reporter != null) {
      b_2 config = reporter;
      ((WPKReporter) config.d).getClass();
      a_2.e.getClass();
      com.efs.sdk.base.b.a.a_2 manager = (com.efs.sdk.base.b.a.a_2) config.b;
      // Example: stage "s1", type "t", subtype "x" give the key "req_succ_rate`s1`t`x". Arguments
      // that are null appear as the text "null".
      String storeKey = "req_succ_rate`" + stage + "`" + type + "`" + subtype;
      e store = (e) manager.a;
      // Read-modify-write with nothing in this method guarding it. It stores one more than the
      // value a(storeKey) returns.
      store.a(storeKey, store.a(storeKey) + 1);
    }
  }

  /**
   * The parameter hides the static field of the same name. It names the subdirectory, giving
   * base/cacheDirName/ready.
   */
  public static File getReadyDir(Application app, String cacheDirName) {
    File readyDir = getSubDir(app, cacheDirName);
    File readyFolder = new File(readyDir, "ready");
    // mkdirs failures are ignored. The File is returned even if the directory could not be
    // created.
    if (!readyFolder.exists()) {
      readyFolder.mkdirs();
    }
    return readyFolder;
  }

  /**
   * Picks the permission to request for a Bluetooth operation. From API 31 it prefers the given
   * permission if the manifest declares it, and otherwise falls back to location permissions.
   */
  public static String determineBluetoothPermission(Context context, String permission) {
    int sdkLevel = Build.VERSION.SDK_INT;
    if (sdkLevel >= Build.VERSION_CODES.S) {
      if (hasPermissionInManifest(context, null, permission)) {
        return permission;
      }
    }
    // Reached on API 31 and later only when the given permission is not declared. From API 29 only
    // fine location is accepted, with no coarse fallback.
    if (sdkLevel >= Build.VERSION_CODES.Q) {
      if (hasPermissionInManifest(context, null, "android.permission.ACCESS_FINE_LOCATION")) {
        return "android.permission.ACCESS_FINE_LOCATION";
      }
      return null;
    }
    // Below API 29, fine location is tried first and coarse location second. If neither is
    // declared, the result is null.
    if (hasPermissionInManifest(context, null, "android.permission.ACCESS_FINE_LOCATION")) {
      return "android.permission.ACCESS_FINE_LOCATION";
    }
    boolean hasCoarseAccess =
        hasPermissionInManifest(context, null, "android.permission.ACCESS_COARSE_LOCATION");
    if (hasCoarseAccess) {
      return "android.permission.ACCESS_COARSE_LOCATION";
    }
    return null;
  }

  /**
   * Turns a denied grant into a status. It returns 4 when an earlier denial was recorded and the
   * system no longer offers a rationale, and 0 otherwise.
   */
  public static int determineDeniedVariant(Activity activity, String permission) {
    // With no activity there is no preference store to consult, so a denial is reported as 0.
    if (activity == null) {
      return 0;
    }
    // Each permission gets its own preferences file, named after the permission string.
    SharedPreferences prefs = activity.getSharedPreferences(permission, Context.MODE_PRIVATE);
    boolean prevDenied =
        prefs.getBoolean("sp_permission_handler_permission_was_denied_before", false);
    boolean showRationale =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    // After an earlier denial, the rationale flag is inverted, so showRationale now means "the
    // system stopped showing the rationale".
    if (prevDenied) {
      if (!showRationale) {
        showRationale = true;
      } else {
        showRationale = false;
      }
    }
    // On the first denial where the system offers a rationale, the flag is saved. A later denial
    // without a rationale can then be reported as 4.
    if (!prevDenied && showRationale) {
      activity
          .getSharedPreferences(permission, Context.MODE_PRIVATE)
          .edit()
          .putBoolean("sp_permission_handler_permission_was_denied_before", true)
          .apply();
    }
    // Example: flag saved, and the system now returns false for the rationale. showRationale flips
    // to true and the result is 4.
    if (prevDenied && showRationale) {
      return 4;
    }
    return 0;
  }

  /**
   * Divides two floats in decimal and cuts the result to two places.
   */
  public static float div(float dividend, float divisor) {
    // Going through Float.toString keeps the short decimal form. 0.1f becomes exactly 0.1 rather
    // than its longer binary expansion.
    BigDecimal bigDividend = new BigDecimal(Float.toString(dividend));
    BigDecimal bigDivisor = new BigDecimal(Float.toString(divisor));
    // Rounding mode 1 is ROUND_DOWN. Example: 10 / 3 gives 3.33 and 2 / 3 gives 0.66. A zero
    // divisor throws ArithmeticException.
    return bigDividend.divide(bigDivisor, 2, 1).floatValue();
  }

  /**
   * Same layout as getReadyDir, ending in base/name/upload.
   */
  public static File getUploadDir(Application application, String name) {
    File file = getSubDir(application, name);
    File uploadDir = new File(file, "upload");
    if (!uploadDir.exists()) {
      uploadDir.mkdirs();
    }
    return uploadDir;
  }

  /**
   * Returns base/name, creating it if needed. The base directory comes from the first Application
   * that reaches this method.
   */
  public static File getSubDir(Application application, String name) {
    // Double-checked lazy creation. The lock makes sure only one thread calls getPrivateDir to set
    // baseDir.
    if (baseDir == null) {
      synchronized (_BOUNDARY.class) {
        if (baseDir == null) {
          baseDir = getPrivateDir(application);
        }
      }
    }
    File file = baseDir;
    File subDir = new File(file, name);
    if (!subDir.exists()) {
      subDir.mkdirs();
    }
    return subDir;
  }

  /**
   * Lists live activities by reading ActivityThread's private activity records through reflection.
   * With resumedOnly set, it keeps only the records whose paused flag is false.
   */
  public static ArrayList getActivities(Context context, boolean resumedOnly) {
    ArrayList arrayList = new ArrayList();
    try {
      Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
      Object activityThread = c.getActivityThread(context, activityThreadClass);
      Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
      activitiesField.setAccessible(true);
      // If this process is in an error state, an empty list comes back instead of the activities.
      // The reflective calls inside may throw; the outer catch then returns the list as it stands.
      if (hasAppCrashed(context, activityThreadClass, activityThread)) {
        return new ArrayList();
      }
      Object activities = activitiesField.get(activityThread);
      Collection collection = null;
      // The activity record map may be a HashMap or an ArrayMap. Any other type yields an empty
      // list.
      if ((activities instanceof HashMap)) {
        collection = ((HashMap) activities).values();
      } else if ((activities instanceof ArrayMap)) {
        collection = ((ArrayMap) activities).values();
      }
      if (collection == null) {
        return arrayList;
      }
      for (Object record : collection) {
        Class<?> recordClass = record.getClass();
        // In this branch the activity is added without a null check. The other branch skips
        // records whose activity is null.
        if (resumedOnly) {
          Field pausedField = recordClass.getDeclaredField("paused");
          pausedField.setAccessible(true);
          if (!pausedField.getBoolean(record)) {
            Field activityField = record.getClass().getDeclaredField("activity");
            activityField.setAccessible(true);
            arrayList.add((Activity) activityField.get(record));
          }
        } else {
          Field activityField = record.getClass().getDeclaredField("activity");
          activityField.setAccessible(true);
          Activity activity = (Activity) activityField.get(record);
          if (activity != null) {
            arrayList.add(activity);
          }
        }
      }
    } catch (Throwable ignored) {
    }
    return arrayList;
  }

  /**
   * Reads versionName from the package info. It returns "unknown" and logs when the lookup throws.
   */
  public static String getAppVersionName(Application application) {
    try {
      return application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
    } catch (Throwable t) {
      f.e("WPK.Pkg", "get version name error", t);
      return "unknown";
    }
  }

  /**
   * Looks the key up in the "tnet4Android_sdk" remote-config namespace. The result is null when
   * the key is absent or the call throws.
   */
  public static String getConfig(String key) {
    try {
      return OrangeConfig.getInstance().getConfig("tnet4Android_sdk", key, null);
    } catch (Exception e) {
      spduLog.Logi("tnetsdk.RemoteConfigImp", "can not get config");
      return null;
    }
  }

  /**
   * Builds the path from a fixed "/data/data/" prefix. The Context overload further down derives
   * the same kind of path from getFilesDir instead.
   */
  public static String getDataDirectory(String packageName) {
    return "/data/data/" + packageName + "/files/instant-patch";
  }

  /**
   * Returns the lowercase hex MD5 of the whole file, or null if hashing fails.
   */
  public static String getMD5(File file) {
    FileInputStream fileInputStream = null;
    // The buffer is sized from file.length() cast to int. A single read call then fills it.
    byte[] content = new byte[(int) file.length()];
    try {
      fileInputStream = new FileInputStream(file);
      fileInputStream.read(content);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // On a read failure, content becomes null. update(null) below then throws, and the method
      // returns null.
      content = null;
    } catch (IOException e) {
      e.printStackTrace();
      content = null;
    } finally {
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    char[] hexDigits = "0123456789abcdef".toCharArray();
    try {
      MessageDigest instance = MessageDigest.getInstance("MD5");
      instance.update(content);
      byte[] digest = instance.digest();
      char[] hexChars = new char[digest.length * 2];
      int length = digest.length;
      int pos = 0;
      // Each byte becomes two hex characters, high nibble first. Example: byte 0xA5 (-91) gives (b
      // >>> 4) & 15 = 10 and b & 15 = 5, so "a5". A 16-byte digest gives 32 characters.
      for (int index = 0; index < length; index++) {
        byte b = digest[index];
        int next = pos + 1;
        // The & 15 mask matters because b is sign-extended to an int before the shift. Without it,
        // a negative byte would index past the table.
        hexChars[pos] = hexDigits[(b >>> 4) & 15];
        pos = next + 1;
        hexChars[next] = hexDigits[b & 15];
      }
      return new String(hexChars);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String getMainApkDataDirectory(String packageName) {
    return "/data/data/" + packageName;
  }

  /**
   * Maps a permission group code to the manifest-declared permissions for that group on this API
   * level. An undeclared permission is simply left out. Codes 6, 11 and 20 return null; codes with
   * no case return an empty list.
   */
  public static ArrayList getManifestNames(Context context, int permissionCode) {
    ArrayList arrayList = new ArrayList();
    switch (permissionCode) {
      case 0:
      // Codes 0 and 37 both give read and write calendar, in the order write then read. Code 36
      // gives write only.
      case 37:
        if (hasPermissionInManifest(context, arrayList, "android.permission.WRITE_CALENDAR")) {
          arrayList.add("android.permission.WRITE_CALENDAR");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.READ_CALENDAR")) {
          arrayList.add("android.permission.READ_CALENDAR");
        }
        return arrayList;
      case 1:
        if (hasPermissionInManifest(context, arrayList, "android.permission.CAMERA")) {
          arrayList.add("android.permission.CAMERA");
        }
        return arrayList;
      case 2:
        if (hasPermissionInManifest(context, arrayList, "android.permission.READ_CONTACTS")) {
          arrayList.add("android.permission.READ_CONTACTS");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.WRITE_CONTACTS")) {
          arrayList.add("android.permission.WRITE_CONTACTS");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.GET_ACCOUNTS")) {
          arrayList.add("android.permission.GET_ACCOUNTS");
        }
        return arrayList;
      case 3:
      case 4:
      case 5:
        // Code 4 on API 29 or later gives only background location. Codes 3, 5, and 4 below API 29
        // give coarse and fine location.
        if (permissionCode == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          if (hasPermissionInManifest(
              context, arrayList, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
            arrayList.add("android.permission.ACCESS_BACKGROUND_LOCATION");
          }
          return arrayList;
        }
        if (hasPermissionInManifest(
            context, arrayList, "android.permission.ACCESS_COARSE_LOCATION")) {
          arrayList.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        if (hasPermissionInManifest(
            context, arrayList, "android.permission.ACCESS_FINE_LOCATION")) {
          arrayList.add("android.permission.ACCESS_FINE_LOCATION");
        }
        return arrayList;
      case 6:
      case 11:
      case 20:
        return null;
      case 7:
      case 14:
        if (hasPermissionInManifest(context, arrayList, "android.permission.RECORD_AUDIO")) {
          arrayList.add("android.permission.RECORD_AUDIO");
        }
        return arrayList;
      case 8:
        if (hasPermissionInManifest(context, arrayList, "android.permission.READ_PHONE_STATE")) {
          arrayList.add("android.permission.READ_PHONE_STATE");
        }
        // Phone numbers are added only above API 29, meaning API 30 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
            && hasPermissionInManifest(context, arrayList, "android.permission.READ_PHONE_NUMBERS")) {
          arrayList.add("android.permission.READ_PHONE_NUMBERS");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.CALL_PHONE")) {
          arrayList.add("android.permission.CALL_PHONE");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.READ_CALL_LOG")) {
          arrayList.add("android.permission.READ_CALL_LOG");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.WRITE_CALL_LOG")) {
          arrayList.add("android.permission.WRITE_CALL_LOG");
        }
        if (hasPermissionInManifest(
            context, arrayList, "com.android.voicemail.permission.ADD_VOICEMAIL")) {
          arrayList.add("com.android.voicemail.permission.ADD_VOICEMAIL");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.USE_SIP")) {
          arrayList.add("android.permission.USE_SIP");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && hasPermissionInManifest(
            context, arrayList, "android.permission.ANSWER_PHONE_CALLS")) {
          arrayList.add("android.permission.ANSWER_PHONE_CALLS");
        }
        return arrayList;
      case 9:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && hasPermissionInManifest(context, arrayList, "android.permission.READ_MEDIA_IMAGES")) {
          arrayList.add("android.permission.READ_MEDIA_IMAGES");
        }
        return arrayList;
      case 12:
        if (hasPermissionInManifest(context, arrayList, "android.permission.BODY_SENSORS")) {
          arrayList.add("android.permission.BODY_SENSORS");
        }
        return arrayList;
      case 13:
        if (hasPermissionInManifest(context, arrayList, "android.permission.SEND_SMS")) {
          arrayList.add("android.permission.SEND_SMS");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.RECEIVE_SMS")) {
          arrayList.add("android.permission.RECEIVE_SMS");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.READ_SMS")) {
          arrayList.add("android.permission.READ_SMS");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.RECEIVE_WAP_PUSH")) {
          arrayList.add("android.permission.RECEIVE_WAP_PUSH");
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.RECEIVE_MMS")) {
          arrayList.add("android.permission.RECEIVE_MMS");
        }
        return arrayList;
      case 15:
        if (hasPermissionInManifest(context, arrayList, "android.permission.READ_EXTERNAL_STORAGE")) {
          arrayList.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.Q) {
          // Write storage is added below API 29, or on exactly API 29 when the app runs with
          // legacy external storage. From API 30 only read storage is returned.
          if (sdkInt != Build.VERSION_CODES.Q || !Environment.isExternalStorageLegacy()) {
            return arrayList;
          }
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.WRITE_EXTERNAL_STORAGE")) {
          arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        return arrayList;
      case 16:
        if (hasPermissionInManifest(context, arrayList, "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
          arrayList.add("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        }
        return arrayList;
      case 17:
        // Below API 33, code 17 gives an empty list, not null. Compare codes 18 and 19, which
        // return null below API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
          return arrayList;
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.POST_NOTIFICATIONS")) {
          arrayList.add("android.permission.POST_NOTIFICATIONS");
        }
        return arrayList;
      case 18:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          return null;
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.ACCESS_MEDIA_LOCATION")) {
          arrayList.add("android.permission.ACCESS_MEDIA_LOCATION");
        }
        return arrayList;
      case 19:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          return null;
        }
        if (hasPermissionInManifest(context, arrayList, "android.permission.ACTIVITY_RECOGNITION")) {
          arrayList.add("android.permission.ACTIVITY_RECOGNITION");
        }
        return arrayList;
      case 21:
        if (hasPermissionInManifest(context, arrayList, "android.permission.BLUETOOTH")) {
          arrayList.add("android.permission.BLUETOOTH");
        }
        return arrayList;
      case 22:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            && hasPermissionInManifest(
            context, arrayList, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
          arrayList.add("android.permission.MANAGE_EXTERNAL_STORAGE");
        }
        return arrayList;
      case 23:
        if (hasPermissionInManifest(context, arrayList, "android.permission.SYSTEM_ALERT_WINDOW")) {
          arrayList.add("android.permission.SYSTEM_ALERT_WINDOW");
        }
        return arrayList;
      case 24:
        if (hasPermissionInManifest(context, arrayList, "android.permission.REQUEST_INSTALL_PACKAGES")) {
          arrayList.add("android.permission.REQUEST_INSTALL_PACKAGES");
        }
        return arrayList;
      case 27:
        if (hasPermissionInManifest(context, arrayList, "android.permission.ACCESS_NOTIFICATION_POLICY")) {
          arrayList.add("android.permission.ACCESS_NOTIFICATION_POLICY");
        }
        return arrayList;
      case 28:
        // Codes 28 to 30 give nothing below API 31. On API 31 and later,
        // determineBluetoothPermission may substitute a location permission or add nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          String permission =
              determineBluetoothPermission(context, "android.permission.BLUETOOTH_SCAN");
          if (permission != null) {
            arrayList.add(permission);
          }
        }
        return arrayList;
      case 29:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          String permission =
              determineBluetoothPermission(context, "android.permission.BLUETOOTH_ADVERTISE");
          if (permission != null) {
            arrayList.add(permission);
          }
        }
        return arrayList;
      case 30:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          String permission =
              determineBluetoothPermission(context, "android.permission.BLUETOOTH_CONNECT");
          if (permission != null) {
            arrayList.add(permission);
          }
        }
        return arrayList;
      case 31:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && hasPermissionInManifest(context, arrayList, "android.permission.NEARBY_WIFI_DEVICES")) {
          arrayList.add("android.permission.NEARBY_WIFI_DEVICES");
        }
        return arrayList;
      case 32:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && hasPermissionInManifest(context, arrayList, "android.permission.READ_MEDIA_VIDEO")) {
          arrayList.add("android.permission.READ_MEDIA_VIDEO");
        }
        return arrayList;
      case 33:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && hasPermissionInManifest(context, arrayList, "android.permission.READ_MEDIA_AUDIO")) {
          arrayList.add("android.permission.READ_MEDIA_AUDIO");
        }
        return arrayList;
      case 34:
        if (hasPermissionInManifest(context, arrayList, "android.permission.SCHEDULE_EXACT_ALARM")) {
          arrayList.add("android.permission.SCHEDULE_EXACT_ALARM");
        }
        return arrayList;
      case 35:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && hasPermissionInManifest(
            context, arrayList, "android.permission.BODY_SENSORS_BACKGROUND")) {
          arrayList.add("android.permission.BODY_SENSORS_BACKGROUND");
        }
        return arrayList;
      case 36:
        if (hasPermissionInManifest(context, arrayList, "android.permission.WRITE_CALENDAR")) {
          arrayList.add("android.permission.WRITE_CALENDAR");
        }
        return arrayList;
      default:
        return arrayList;
    }
  }

  /**
   * Returns the stored string, or defaultValue when register has not run or the read throws (for
   * example, when the key holds another type).
   */
  public static String getValueFromSP(String key, String defaultValue) {
    try {
      if (mSPreferences != null) {
        defaultValue = mSPreferences.getString(key, defaultValue);
      }
    } catch (Exception e) {
    }
    return defaultValue;
  }

  /**
   * True when ActivityManager reports an error state for a process named like the current package.
   * A condition of 0 means no error.
   */
  public static boolean hasAppCrashed(Context context, Class activityThreadClass, Object activityThread) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    boolean crashed = false;
    if (context == null) {
      return false;
    }
    if (activityThread == null) {
      return false;
    }
    // The package name comes from calling ActivityThread.currentPackageName by reflection.
    // Failures propagate to the caller as checked exceptions.
    String packageName = (String) activityThreadClass.getDeclaredMethod("currentPackageName").invoke(activityThread);
    List<ActivityManager.ProcessErrorStateInfo> processesInErrorState = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getProcessesInErrorState();
    if (processesInErrorState != null) {
      Iterator<ActivityManager.ProcessErrorStateInfo> it = processesInErrorState.iterator();
      while (true) {
        if (it.hasNext()) {
          ActivityManager.ProcessErrorStateInfo next = it.next();
          // The match is on process name only. A secondary process whose name differs from the
          // package name is not matched.
          if (next.processName.equals(packageName) && next.condition != 0) {
            crashed = true;
            break;
          }
        } else {
          break;
        }
      }
    }
    return crashed;
  }

  /**
   * True if the permission is already in arrayList or appears in the app's requestedPermissions.
   * Every failure, including a null context, ends in false.
   */
  public static boolean hasPermissionInManifest(Context context, ArrayList arrayList, String permission) {
    PackageInfo packageInfo;
    try {
      if (arrayList != null) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
          if (((String) it.next()).equals(permission)) {
            return true;
          }
        }
      }
      if (context == null) {
        return false;
      }
      PackageManager packageManager = context.getPackageManager();
      // From API 33 the package lookup uses the flags value from the helper; earlier releases pass
      // GET_PERMISSIONS.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageInfo = packageManager.getPackageInfo(context.getPackageName(), ComponentDialog$$ExternalSyntheticApiModelOutline0.m());
      } else {
        packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      }
      if (packageInfo == null) {
        return false;
      }
      // If the app requests no permissions, requestedPermissions is null. Arrays.asList then
      // throws, and the catch returns false.
      Iterator it2 = new ArrayList(Arrays.asList(packageInfo.requestedPermissions)).iterator();
      while (it2.hasNext()) {
        if (((String) it2.next()).equals(permission)) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Calls ABGlobal.isFeatureOpened through reflection and logs the outcome. It returns null, not
   * false, when the call fails, so callers can tell "unknown" apart from "off".
   */
  public static Boolean isABGlobalFeatureOpened(Context context, String featureName) {
    try {
      boolean opened = (Boolean) ABGlobal.class.getDeclaredMethod("isFeatureOpened", Context.class, String.class).invoke(ABGlobal.class, context, featureName);
      spduLog.Tloge("tnetsdk.RemoteConfigImp", null, "[isABGlobalFeatureOpened]", "featureName", featureName, "status", opened);
      return opened;
    } catch (Throwable t) {
      spduLog.Tloge("tnetsdk.RemoteConfigImp", null, "[isABGlobalFeatureOpened]", t);
      return null;
    }
  }

  // Debug mode is on when the marker file exists; the result is cached.
  public static boolean isDebugMode() {
    // Once true, the result is fixed for the life of the process.
    if (!debugModeResolved) {
      if (debugModeCache == null) {
        // The marker file is probed at most once per process. After the first probe debugModeCache
        // is non-null, even when the result was false.
        debugModeCache = new File("/data/local/tmp/5e975569").exists();
      }
      debugModeResolved = debugModeCache;
    }
    return debugModeResolved;
  }

  /**
   * Loads network switches from the "tnet_android_config" preferences, then overrides some of them
   * with A/B feature results. A null context skips everything, including the assignment of
   * mSPreferences.
   */
  public static void register(Context context) {
    if (context == null) {
      spduLog.Logi("tnetsdk.RemoteConfigImp", "RemoteConfigImp register fail");
      return;
    }
    // Default for switch key 32. It stays 1 unless the "tnet_recv_optimize_disable" lookup returns
    // a value.
    int recvOptimize = 1;
    try {
      OrangeConfig.getInstance().registerListener(new String[] {"tnet4Android_sdk"}, new RemoteConfigImp$1());
    } catch (Exception e) {
    }
    // Must come before every getValueFromSP call below. Before this line those calls return their
    // defaults.
    mSPreferences = context.getSharedPreferences("tnet_android_config", Context.MODE_PRIVATE);
    long quicInitAndMinCwnd = 0;
    SwitchConfig.sTLogEnable = getValueFromSP("tlog_enable_switch", true);
    SpdyAgent.configSwitchValueByKey(1, getValueFromSP("jni_tlog_enable_switch", true) ? 1 : 0, 0.0d, null);
    long xquicLogLevel = 2;
    try {
      if (mSPreferences != null) {
        xquicLogLevel = mSPreferences.getLong("jni_tlog_xquic_level", 2);
      }
    } catch (Exception e) {
    }
    SpdyAgent.configSwitchValueByKey(14, (int) xquicLogLevel, 0.0d, null);
    SwitchConfig.isConnectFastTimeoutEnable = getValueFromSP("connect_fast_timeout_switch", true);
    long quicConnectTimeout = 5000;
    try {
      if (mSPreferences != null) {
        quicConnectTimeout = mSPreferences.getLong("quic_connect_timeout_ms", 5000);
      }
    } catch (Exception e) {
    }
    // Both timeouts are capped at 20000 ms. A stored value of zero or less leaves the current
    // SwitchConfig value as it is. Example: 30000 becomes 20000; -1 changes nothing.
    if (quicConnectTimeout > 20000) {
      quicConnectTimeout = 20000;
    }
    if (quicConnectTimeout > 0) {
      SwitchConfig.quicConnectTimeoutMs = quicConnectTimeout;
    }
    long tcpConnectTimeout = 6000;
    try {
      if (mSPreferences != null) {
        tcpConnectTimeout = mSPreferences.getLong("tcp_connect_timeout_ms", 6000);
      }
    } catch (Exception e) {
    }
    if (tcpConnectTimeout > 20000) {
      tcpConnectTimeout = 20000;
    }
    if (tcpConnectTimeout > 0) {
      SwitchConfig.tcpConnectTimeoutMs = tcpConnectTimeout;
    }
    SwitchConfig.isTunnelProxyEnable = getValueFromSP("tunnel_proxy_enable_switch", true);
    SwitchConfig.isRequestReadIdleTimeoutEnable = getValueFromSP("request_read_idle_timeout_switch", true);
    SpdyAgent.configSwitchValueByKey(2, SwitchConfig.isRequestReadIdleTimeoutEnable ? 1 : 0, 0.0d, null);
    SwitchConfig.setHttp3OptEnable(getValueFromSP("http3_opt_dev_enable", true));
    SpdyAgent.configSwitchValueByKey(24, getValueFromSP("http_zstd_enable", true) ? 1 : 0, 0.0d, null);
    SwitchConfig.isAgentFreeEnable = getValueFromSP("agent_free_enable", true);
    SwitchConfig.isChannelMemOptEnable = getValueFromSP("channel_mem_opt_enable", false);
    SwitchConfig.isQuicSoPluginLoadEnable = getValueFromSP("quic_so_plugin_load_enable", true);
    try {
      if (mSPreferences != null) {
        quicInitAndMinCwnd = mSPreferences.getLong("quic_init_and_min_cwnd", 0);
      }
    } catch (Exception e) {
    }
    SwitchConfig.setQuicInitAndMinCwnd(quicInitAndMinCwnd);
    // One try block covers all the remaining steps. An exception in any setter skips every later
    // step, including the key 32 push at the end.
    try {
      SwitchConfig.parseCommonSwitchConfigAndSet(getValueFromSP("common_switch_config", ""));
      SwitchConfig.setConnectFastTimeoutHostWhiteList(getValueFromSP("connect_fast_timeout_host_white_list", ""));
      SwitchConfig.setMultiNetworkHarmonyWhiteList(getValueFromSP("multi_network_harmony_white_list", ""));
      SwitchConfig.setWeakNetworkForceCellularHostWhiteList(getValueFromSP("weak_network_force_cellular_host_white_list", ""));
      SwitchConfig.setMpquicConnectCompensateHostWhiteList(getValueFromSP("mpquic_connect_compensate_host_white_list", ""));
      SwitchConfig.setMpquicRequestAddSpeedWhiteURL(getValueFromSP("mpquic_request_add_speed_url_white_list", ""));
      SwitchConfig.setRequestFastTimeoutParameterConfig(getValueFromSP("request_idle_timeout_parameter_config", ""));
      SwitchConfig.parseMpquicParameterConfigAndSet(getValueFromSP("mpquic_parameter_config", ""));
      SwitchConfig.setTunnelParameterConfig(getValueFromSP("tunnel_parameter_config", ""));
      SwitchConfig.setBackgroundMultiNetworkBrandBlockList(getValueFromSP("multi_network_background_brand_block_list", ""));
      SwitchConfig.setAccsParameterConfig(getValueFromSP("accs_parameter_config", ""));
      SwitchConfig.setConnectOptionConfig(getValueFromSP("cdn_connect_option", ""));
      // The per-host defaults below apply only when the current process name equals one fixed
      // package name. Other processes skip these five setters.
      if ("com.taobao.taobao".equals(UtilTool.getProcessName())) {
        SwitchConfig.setMpquicConnectAddSpeedHostWhiteList(getValueFromSP("mpquic_connect_add_speed_host_white_list", "[\"umsgacs.m.taobao.com\"]"));
        SwitchConfig.setRequestLimitSpeedHostWhiteList(getValueFromSP("request_limit_speed_host_white_list", "[\"mtlexternal.alibabausercontent.com\"]"));
        SwitchConfig.setRecvBodyOptimizeConfig(getValueFromSP("recv_body_opt_config", "{\"direct_enable\": \"true\",\"resize_host\": [\"heic.alicdn.com\",\"gw.alicdn.com\",\"guide-acs.m.taobao.com\",\"trade-acs.m.taobao.com\",\"guangguang.cloudvideocdn.taobao.com\",\"mtlexternal.alibabausercontent.com\"]}\n"));
        SwitchConfig.setMultiSessionHostWhiteList(getValueFromSP("multi_session_host_white_list", "[\"heic.alicdn.com\",\"gw.alicdn.com\"]"));
        SwitchConfig.setRequestTimeoutURLBlockList(getValueFromSP("request_timeout_block_list", "{\"guide-acs.m.taobao.com\":[\"/gw/mtop.relationrecommend.mtoprecommend.recommendstream/1.0\"]}\n"));
      }
      Boolean isABGlobalFeatureOpened = isABGlobalFeatureOpened(context, "tnet_connect_fast_timeout_ab_enable");
      // Each A/B result is applied only when it is non-null. When the reflective call fails, the
      // field keeps its previous value.
      if (isABGlobalFeatureOpened != null) {
        SwitchConfig.isConnectFastTimeoutABEnable = isABGlobalFeatureOpened.booleanValue();
      }
      Boolean isABGlobalFeatureOpened2 = isABGlobalFeatureOpened(context, "tnet_connect_multi_network_ab_exp");
      if (isABGlobalFeatureOpened2 != null) {
        SwitchConfig.isConnectMultiNetworkABEnable = isABGlobalFeatureOpened2.booleanValue();
      }
      Boolean isABGlobalFeatureOpened3 = isABGlobalFeatureOpened(context, "tnet_tunnel_closed");
      if (isABGlobalFeatureOpened3 != null) {
        SwitchConfig.isTunnelClosedAB = isABGlobalFeatureOpened3.booleanValue();
      }
      Boolean isABGlobalFeatureOpened4 = isABGlobalFeatureOpened(context, "tnet_tunnel_datagram_switch");
      if (isABGlobalFeatureOpened4 != null) {
        SwitchConfig.isTunnelDatagramABEnable = isABGlobalFeatureOpened4.booleanValue();
        SpdyAgent.configSwitchValueByKey(17, SwitchConfig.isTunnelDatagramABEnable ? 1 : 0, 0.0d, null);
      }
      Boolean isABGlobalFeatureOpened5 = isABGlobalFeatureOpened(context, "tnet_request_read_idle_timeout_ab_enable");
      if (isABGlobalFeatureOpened5 != null) {
        SwitchConfig.isRequestReadIdleTimeoutABEnable = isABGlobalFeatureOpened5.booleanValue();
      }
      Boolean isABGlobalFeatureOpened6 = isABGlobalFeatureOpened(context, "tnet_body_read_idle_timeout_ab_exp");
      if (isABGlobalFeatureOpened6 != null) {
        SwitchConfig.isBodyReadIdleTimeoutABEnable = isABGlobalFeatureOpened6.booleanValue();
      }
      Boolean isABGlobalFeatureOpened7 = isABGlobalFeatureOpened(context, "tnet_mpquic_compensate_enable");
      if (isABGlobalFeatureOpened7 != null) {
        SwitchConfig.isMpquicCompensateAB = isABGlobalFeatureOpened7.booleanValue();
      }
      Boolean isABGlobalFeatureOpened8 = isABGlobalFeatureOpened(context, "tnet_mpquic_add_speed_enable");
      if (isABGlobalFeatureOpened8 != null) {
        SwitchConfig.isMpquicAddSpeedAB = isABGlobalFeatureOpened8.booleanValue();
      }
      Boolean isABGlobalFeatureOpened9 = isABGlobalFeatureOpened(context, "tnet_amdc_mp_disable");
      if (isABGlobalFeatureOpened9 != null) {
        SwitchConfig.isAmdcMpPathABDisable = isABGlobalFeatureOpened9.booleanValue();
      }
      Boolean isABGlobalFeatureOpened10 = isABGlobalFeatureOpened(context, "quic_connect_option_picture_enable");
      if (isABGlobalFeatureOpened10 != null) {
        SwitchConfig.isQuicConnectOptionPictureEableAB = isABGlobalFeatureOpened10.booleanValue();
      }
      Boolean isABGlobalFeatureOpened11 = isABGlobalFeatureOpened(context, "quic_connect_option_video_enable");
      if (isABGlobalFeatureOpened11 != null) {
        SwitchConfig.isQuicConnectOptionVideoEableAB = isABGlobalFeatureOpened11.booleanValue();
      }
      Boolean isABGlobalFeatureOpened12 = isABGlobalFeatureOpened(context, "tnet_quic_init_rtt_enable");
      if (isABGlobalFeatureOpened12 != null) {
        SpdyAgent.configSwitchValueByKey(30, isABGlobalFeatureOpened12.booleanValue() ? 1 : 0, 0.0d, null);
      }
      Boolean isABGlobalFeatureOpened13 = isABGlobalFeatureOpened(context, "tnet_recv_optimize_disable");
      // An opened "disable" feature turns the receive optimization off.
      if (isABGlobalFeatureOpened13 != null) {
        recvOptimize = isABGlobalFeatureOpened13.booleanValue() ? 0 : 1;
      }
      // Pushed even when the A/B lookup returned null, in which case the default of 1 is used.
      SpdyAgent.configSwitchValueByKey(32, recvOptimize, 0.0d, null);
      spduLog.Tloge("tnetsdk.SwitchConfig", null, "RecvOptimizeAB=" + (recvOptimize != 0));
    } catch (Exception e) {
    }
  }

  /**
   * Removes the key asynchronously through apply. It does nothing before register.
   */
  public static void removeValueFromSP(String key) {
    try {
      if (mSPreferences != null) {
        mSPreferences.edit().remove(key).apply();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Writes are asynchronous through apply and are silently dropped before register.
   */
  public static void setValueToSP(String key, String value) {
    try {
      if (mSPreferences != null) {
        mSPreferences.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Folds several statuses into one, by priority 4, then 2, then 0, then 3, then 1. An empty set,
   * or one holding only 1 or other values, gives 1.
   */
  public static Integer strictestStatus(HashSet statuses) {
    if (statuses.contains(4)) {
      return 4;
    }
    if (statuses.contains(2)) {
      return 2;
    }
    if (statuses.contains(0)) {
      return 0;
    }
    return statuses.contains(3) ? 3 : 1;
  }

  /**
   * Any grant result other than PERMISSION_DENIED maps to 1. A denial maps to 0 or 4 through
   * determineDeniedVariant.
   */
  public static int toPermissionStatus(Activity activity, String permission, int grantResult) {
    if (grantResult == PackageManager.PERMISSION_DENIED) {
      return determineDeniedVariant(activity, permission);
    } else {
      return 1;
    }
  }

  /**
   * Replaces dest with a zip archive holding one entry, "classes.dex", that contains bytes. I/O
   * errors are printed, not thrown, and the stream is closed either way.
   */
  public static void writeBytesToFile(File dest, byte[] bytes) {
    ZipOutputStream zos = null;
    try {
      zos = new ZipOutputStream(new FileOutputStream(dest));
      ZipEntry entry = new ZipEntry("classes.dex");
      entry.setMethod(ZipEntry.DEFLATED);
      zos.putNextEntry(new ZipEntry("classes.dex"));
      zos.write(bytes, 0, bytes.length);
      zos.closeEntry();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (zos != null) {
        try {
          zos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The boolean form of getValueFromSP. register uses it for every on/off switch.
   */
  public static boolean getValueFromSP(String key, boolean defaultValue) {
    try {
      if (mSPreferences != null) {
        defaultValue = mSPreferences.getBoolean(key, defaultValue);
      }
    } catch (Exception e) {
    }
    return defaultValue;
  }

  public static void setValueToSP(String key, boolean value) {
    try {
      if (mSPreferences != null) {
        mSPreferences.edit().putBoolean(key, value).apply();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Unboxes value, so a null Long throws inside the try and the write is skipped.
   */
  public static void setValueToSP(String key, Long value) {
    try {
      if (mSPreferences != null) {
        mSPreferences.edit().putLong(key, value).apply();
      }
    } catch (Exception e) {
    }
  }

  /**
   * The parent of the files directory, which is the app's data directory.
   */
  public static String getMainApkDataDirectory(Context context) {
    return context.getFilesDir().getParentFile().getPath();
  }

  public static String getDataDirectory(Context context) {
    return new File(context.getFilesDir(), "instant-patch").getPath();
  }

  /**
   * Context.getDir already creates the directory, so the mkdirs check only acts if it has since
   * been removed.
   */
  public static File getPrivateDir(Context context) {
    File file = context.getDir(cacheDirName, Context.MODE_PRIVATE);
    if (!file.exists()) {
      file.mkdirs();
    }
    return file;
  }
}
