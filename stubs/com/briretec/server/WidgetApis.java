// Stand-in for the app's server (outside): the input sheet's picture APIs. A picture put into the upload
// bucket is registered for the question; its analysis succeeds when the bytes are a picture and fails otherwise.
package com.briretec.server;

import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class WidgetApis {
    private static final String P = "mtop.briretec.doctor.llm.multiple.qa.file.";
    private static final String UPLOAD_BUCKET = "briretec-llm";
    /** Registered pictures: ossKey to its decoded size, or null when the bytes are no picture. */
    private static final Map<String, int[]> REGISTERED = new ConcurrentHashMap<>();

    private WidgetApis() {
    }

    static void register() {
        AppServer.register(P + "upload", WidgetApis::upload);
        AppServer.register(P + "query", WidgetApis::query);
    }

    /** Registers each uploaded file ([{ossKey, fileName, fileType}] as JSON text) and answers its link and size. */
    private static JSONObject upload(JSONObject r) throws Exception {
        StartApis.userInfo(null);
        JSONArray files = new JSONArray(r.optString("uploadFileInfo", "[]"));
        JSONArray infos = new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            String key = files.getJSONObject(i).optString("ossKey");
            byte[] bytes = FileStore.get(UPLOAD_BUCKET, key);
            if (bytes == null) {
                throw new AppServer.Failure("FILE_NOT_FOUND", "文件不存在");
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            int[] size = bounds.outWidth > 0 ? new int[]{bounds.outWidth, bounds.outHeight} : new int[]{0, 0};
            REGISTERED.put(key, size);
            infos.put(new JSONObject().put("ossKey", key).put("fileUrl", FileStore.url(UPLOAD_BUCKET, key))
                    .put("width", size[0]).put("height", size[1]).put("type", 1));
        }
        return new JSONObject().put("ossInfoList", infos);
    }

    /** The analysis state of each asked key: SUCCESS for a registered picture, FAILED otherwise. */
    private static JSONObject query(JSONObject r) throws Exception {
        StartApis.userInfo(null);
        Object asked = r.opt("ossKeyList");
        JSONArray keys = asked instanceof JSONArray ? (JSONArray) asked : new JSONArray(String.valueOf(asked));
        JSONArray results = new JSONArray();
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.getString(i);
            int[] size = REGISTERED.get(key);
            JSONObject result = new JSONObject().put("ossKey", key);
            if (size != null && size[0] > 0) {
                result.put("fileStatus", "SUCCESS");
            } else {
                result.put("fileStatus", "FAILED").put("errorCode", "ANALYSIS_FAIL")
                        .put("errorMsg", size == null ? "文件未上传" : "图片解析失败");
            }
            results.put(result);
        }
        return new JSONObject().put("uploadResults", results);
    }
}
