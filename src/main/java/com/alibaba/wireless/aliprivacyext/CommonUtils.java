/*
 * Stateless helpers for the extension: map an AuthStatus to a numeric result code, read the app
 * label and version name from PackageManager, parse and write JSON leniently, and check whether
 * the login classes are on the classpath. Most of them return a fallback value on failure instead
 * of throwing.
 */
package com.alibaba.wireless.aliprivacyext;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.wireless.aliprivacy.ApLog;
import com.alibaba.wireless.aliprivacy.AuthStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

  private static final String TAG = "CommonUtils";
  /**
   * GRANTED gives 1; SHOULD_SHOW_RATIONALE, FIRST_TIME_OR_NEVER_AGAIN and UNKNOWN give -1; any
   * other constant falls through to -3. A null status throws NullPointerException from the switch.
   */
  public static int toResultCode(AuthStatus status){
    switch (status){
      case SHOULD_SHOW_RATIONALE:
      case FIRST_TIME_OR_NEVER_AGAIN:
      case UNKNOWN:
        return -1;
      case GRANTED:
        return 1;
    }

    return -3;
  }

  /**
   * Gives null when there is no PackageManager, the label as text on success, and an empty string
   * when the lookup fails, including a null context, whose exception is caught.
   */
  public static String getAppName(Context context) {
    PackageManager packageManager = null;
    ApplicationInfo applicationInfo = null;
    try {
      packageManager = context.getPackageManager();
      if (packageManager == null) {
        return null;
      }
      applicationInfo = packageManager.getApplicationInfo(
          context.getPackageName(), 0);
    } catch (Exception e) {
      ApLog.e(TAG, e.getMessage());
    }
    return (applicationInfo != null) ? String.valueOf(packageManager
        .getApplicationLabel(applicationInfo)) : "";
  }

  /**
   * Null input gives null, but malformed text gives an empty JSONObject, so a caller can tell a
   * missing value from an invalid one.
   */
  public static JSONObject parseJson(String jsonString) {
    if (jsonString == null) {
      return null;
    } else {
      try {
        return new JSONObject(jsonString);
      } catch (JSONException e) {
        return new JSONObject();
      }
    }
  }

  /**
   * A null object and a fastjson failure both give an empty string.
   */
  public static String toJson(Object object) {
    String result = "";
    if (object == null) {
      return result;
    } else {
      try {
        result = JSON.toJSONString(object);
      } catch (Exception e) {
        result = "";
      }
      return result;
    }
  }

  /**
   * Same fallbacks as getAppName: null without a PackageManager, an empty string when the lookup
   * fails.
   */
  public static String getVersionName(Context context) {
    PackageManager packageManager = null;
    PackageInfo packageInfo = null;
    try {
      packageManager = context.getPackageManager();
      if (packageManager == null) {
        return null;
      }
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      ApLog.e(TAG, e.getMessage());
    }
    return (packageInfo != null) ? packageInfo.versionName : "";
  }


  /**
   * Checks with Class.forName that all three login classes can be loaded, without creating any of
   * them; the first missing one is logged and false is returned.
   */
  public static boolean isLoginAvailable() {
    try {
      Class.forName("com.taobao.login4android.Login");
      Class.forName("com.taobao.login4android.broadcast.LoginBroadcastHelper");
      Class.forName("com.taobao.login4android.broadcast.LoginAction");
    } catch (ClassNotFoundException e) {
      ApLog.e(TAG, e.getMessage());
      return false;
    }
    return true;
  }
}
