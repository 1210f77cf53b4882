package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * "WVUIImagepreview" bridge object: "show" ({"images":[urls],"index":n}) opens the chosen image
 * in an image viewer.
 */
public class JKWVUIImagePreview extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"show".equals(action)) {
            return false;
        }
        JSONObject json = JSON.parseObject(params);
        JSONArray images = json == null ? null : json.getJSONArray("images");
        // A missing index means the first image. The range check below rejects negatives and
        // anything past the end; for example, index 3 with three images gives HY_PARAM_ERR.
        int index = json == null || json.getInteger("index") == null ? 0 : json.getInteger("index");
        if (images == null || index < 0 || index >= images.size()) {
            callback.error("HY_PARAM_ERR");
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(images.getString(index)), "image/*");
        // NEW_TASK lets the intent start from mContext even when that context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        callback.success();
        return true;
    }
}
