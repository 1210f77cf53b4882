/*
 * Reads JSON from asset files via AHDXFileUtils and parses it with fastjson. The bytes of
 * "data.json" are loaded once into a static field and reused, while the getJSONData variants read
 * their file again on every call.
 */
package com.briretec.ahdxcontainer.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.utils.AHDXFileUtils;

public class MockUtils {

    private static byte[] bytes = null;
    private static JSONObject getFileds(Context context) {

        if (bytes == null) {
            init(context);
        }


        return JSON.parseObject(new String(bytes));
    }


    public static JSONObject getJSONData(Context context, String path) {
        byte[] bytes = AHDXFileUtils.getAssertsFile(context, path);
        String data = new String(bytes);

        // Only empty text is turned into null; any other content goes straight to the parser.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        return JSON.parseObject(data);
    }

    private static void init(Context context) {
        if (bytes == null) {
            bytes = AHDXFileUtils.getAssertsFile(context, "data.json");
        }
    }

    public static JSONObject getJSONData(Context context) {
        // 从assert拿到一个文件
        byte[] bytes = AHDXFileUtils.getAssertsFile(context, "orderdetail.json");
        String data = new String(bytes);
        JSONObject json = JSON.parseObject(data);

        return json;

    }
}
