/*
 * Reads and writes single typed values in the private preferences file monitor_config. It picks
 * the typed getter or setter by the runtime type of the default or value passed in.
 */
package com.briretec.client.olympic;

import android.content.Context;
import android.content.SharedPreferences;

class MonitorSharedPreferences {

  private static final String FILE_NAME = "monitor_config";

  /**
   * A null key returns an empty string, and a default of any type other than String, Integer,
   * Boolean, Float or Long returns null without reading. The default also fixes the expected type,
   * so a key stored with another type makes the typed getter throw ClassCastException.
   */
  public static Object getParam(Context context, String key, Object defaultObject) {
    if (key == null) {
      return "";
    }
    SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
        Context.MODE_PRIVATE);

    if (defaultObject instanceof String) {
      return sp.getString(key, (String) defaultObject);
    } else if (defaultObject instanceof Integer) {
      return sp.getInt(key, (Integer) defaultObject);
    } else if (defaultObject instanceof Boolean) {
      return sp.getBoolean(key, (Boolean) defaultObject);
    } else if (defaultObject instanceof Float) {
      return sp.getFloat(key, (Float) defaultObject);
    } else if (defaultObject instanceof Long) {
      return sp.getLong(key, (Long) defaultObject);
    } else {
      return null;
    }
  }

  /**
   * A null value writes nothing; a value of an unsupported type still opens an editor but applies
   * it with no changes.
   */
  public static void setParam(Context context, String key, Object object) {
    if (object == null) {
      return;
    }

    SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();

    if (object instanceof String) {
      editor.putString(key, (String) object);
    } else if (object instanceof Integer) {
      editor.putInt(key, (Integer) object);
    } else if (object instanceof Boolean) {
      editor.putBoolean(key, (Boolean) object);
    } else if (object instanceof Float) {
      editor.putFloat(key, (Float) object);
    } else if (object instanceof Long) {
      editor.putLong(key, (Long) object);
    }

    // apply updates memory at once and writes to disk in the background without reporting failure.
    editor.apply();
  }

}
