/*
 * Null-tolerant wrappers over fastjson. Getters fall back to a default instead of throwing. Parse
 * helpers catch any exception, print its stack trace and return null. toList and toMap recursively
 * turn fastjson containers into plain Java lists and maps.
 */
package com.briretec.client.uitils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONUtil {

  private static final String TAG = "JSONUtil";

  private JSONUtil() {
  }

  public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
    // A null json throws inside the try and yields the default. A missing key gives false from
    // getBooleanValue, not the default.
    try {
      return json.getBooleanValue(key);
    } catch (Exception e) {
      return defaultValue;
    }
  }


  public static boolean containsKey(JSONObject json, String key) {
    // False for a null json and for a null or empty key.
    return json != null && !TextUtils.isEmpty(key) && json.containsKey(key);
  }

  public static int getInt(JSONObject json, String key, int defaultValue) {
    try {
      // As with getBoolean, the default only covers a null json or a failed conversion; a missing
      // key gives 0.
      return json.getIntValue(key);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public static String getString(JSONObject json, String key, String defaultValue) {
    // The default is used when json is null or the key has no value. Other value types come back
    // in string form.
    String value = json != null ? json.getString(key) : null;
    return value != null ? value : defaultValue;
  }

  @Nullable
  public static JSONObject safeParseObject(String jsonObject) {
    try {
      return JSON.parseObject(jsonObject);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Nullable
  public static <T> List<T> safeParseArray(String json, Class<T> clazz) {
    try {
      return JSON.parseArray(json, clazz);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Nullable
  public static JSONObject safeParseJsonObject(JSONObject json, String key) {
    try {
      // A value that cannot be read as an object gives null through the catch, the same as a
      // missing key.
      return json != null ? json.getJSONObject(key) : null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Nullable
  public static JSONArray safeParseJsonArray(JSONObject json, String key) {
    try {
      return json != null ? json.getJSONArray(key) : null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Nullable
  public static <T> T safeToJavaObject(JSONObject json, Class<T> clazz) {
    try {
      // A null json or clazz returns null without attempting conversion.
      return (json != null && clazz != null) ? json.toJavaObject(clazz) : null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Nullable
  public static <T> T safeParseObject(String json, Class<T> clazz) {
    try {
      return JSON.parseObject(json, clazz);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Nested arrays become Lists and nested objects become HashMaps; other values are kept as they
   * are. Example: [1,{"a":[2]}] becomes [1, {a=[2]}].
   */
  public static List<Object> toList(JSONArray array) throws JSONException {
    List<Object> list = new ArrayList<Object>();
    for (int i = 0; i < array.size(); i++) {
      Object value = array.get(i);
      if (value instanceof JSONArray) {
        value = toList((JSONArray) value);
      } else if (value instanceof JSONObject) {
        value = toMap((JSONObject) value);
      }
      list.add(value);
    }
    return list;
  }

  public static Map<String, Object> toMap(JSONObject object) throws JSONException {
    Map<String, Object> map = new HashMap<String, Object>();
    // The HashMap does not keep the object's key order.
    for (String key : object.keySet()) {
      Object value = object.get(key);
      if (value instanceof JSONArray) {
        value = toList((JSONArray) value);
      } else if (value instanceof JSONObject) {
        value = toMap((JSONObject) value);
      }
      map.put(key, value);
    }
    return map;
  }

}
