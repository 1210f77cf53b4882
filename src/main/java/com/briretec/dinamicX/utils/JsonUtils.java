/*
 * Wraps fastjson parsing, copying and lookups so that failures become null or a default instead of
 * exceptions. Errors are logged through AHDxLog or printed as a stack trace. DXDataUtils uses
 * these helpers to read nested item data.
 */
package com.briretec.dinamicX.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * JSON.parse yields a JSONObject, a JSONArray or a scalar depending on the text. Empty or
     * malformed input returns null.
     */
    public static Object safeParseJson(String strJson) {
        Object json = null;
        try {
            if (TextUtils.isEmpty(strJson)) {
                return null;
            }
            json = JSON.parse(strJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Serializing and then parsing again gives a deep copy whose nested objects are independent of
     * srcData. Returns null if either step throws.
     */
    public static JSONObject safeCloneJSONObject(JSONObject srcData) {
        JSONObject retData = null;
        try{
            if(srcData==null){
                return null;
            }
            retData = JSON.parseObject(srcData.toJSONString());
        }catch (Exception e){
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * Null data returns null, not defaultValue, and an absent key also returns null; defaultValue
     * is used only when get throws. The (T) cast is unchecked, so a value of the wrong type fails
     * at the caller's assignment, not inside this method.
     */
    @Deprecated
    public static<T> T safeGetValue(JSONObject data, String key, T defaultValue ) {
        if(data==null){
            return null;
        }

        T res = null;
        try {
            res = (T) data.get(key);
        } catch (Exception e) {
            AHDxLog.e(TAG, e.getMessage());
            res = defaultValue;
        }
        return res;
    }

    /**
     * tClass.cast throws for a value of another type, and that exception becomes defaultValue; an
     * absent or null value also gives defaultValue. For example, a stored Integer 5 read with
     * String.class returns defaultValue.
     */
    public static <T> T safeGetValueV2(JSONObject data, String key, Class<T> tClass, T defaultValue) {
        if (data == null) {
            return defaultValue;
        }

        T value = null;
        try {
            value = tClass.cast(data.get(key));
        } catch (Exception e) {
            AHDxLog.e(TAG, e.getMessage());
            return defaultValue;
        }
        if (value == null) {
            return defaultValue;
        }
        return value;
    }



    /**
     * Null data, or any exception from getJSONObject, yields null after logging.
     */
    public static JSONObject safeGetJsonObject(JSONObject data, String key) {
        if (data == null) {
            return null;
        }
        JSONObject object = null;
        try {
            object = data.getJSONObject(key);
            return object;
        } catch (Exception e) {
            AHDxLog.e(TAG, e.getMessage());
            return null;
        }
    }

    public static JSONArray safeGetJsonArray(JSONObject data, String key){
        if(data == null){
            return null;
        }
        JSONArray array;
        try {
            array = data.getJSONArray(key);
            return array;
        }catch (Exception e){
            AHDxLog.e(TAG, e.getMessage());
            return null;
        }
    }



    /**
     * A failed conversion is printed, logged and returns null; a null classType or null data also
     * returns null.
     */
    public static <T> T safeToJavaObject(Class<T> classType, JSONObject data) {
        if (data == null || classType==null) {
            return null;
        }
        T res = null;
        try {
            res = data.toJavaObject(classType);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            AHDxLog.e(TAG, e.getMessage());
        }
        return res;
    }


    /**
     * Returns false for null data or an empty key. A key that maps to null still counts as
     * present.
     */
    public static boolean safeContainsKey(JSONObject data, String key){
        if(data==null || TextUtils.isEmpty(key)){
            return false;
        }

        return data.containsKey(key);
    }
}
