// Stand-in for the app's server (outside): the input sheet's picture APIs (a picture put into the upload bucket
// is registered for the question; its analysis succeeds when the bytes are a picture) and the documents' layout
// translation (a task per document that moves one step on each query: queued, processing, done with the translated
// PDF in the file store; a document whose file is no PDF fails).
package com.briretec.server;

import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WidgetApis {
    private static final String P = "mtop.briretec.doctor.llm.multiple.qa.file.";
    private static final String UPLOAD_BUCKET = "briretec-llm";
    /** Registered pictures: ossKey to its decoded size, or null when the bytes are no picture. */
    private static final Map<String, int[]> REGISTERED = new ConcurrentHashMap<>();

    private WidgetApis() {
    }

    private static final String T = "mtop.briretec.doctor.llm.doc.layout.translation.";
    private static final int[] PROGRESS = {30, 60, 90};
    /** Translation tasks by docType/docId: the number of queries answered since the task was created. */
    private static final Map<String, Integer> TRANSLATIONS = new ConcurrentHashMap<>();

    static void register() {
        AppServer.register(P + "upload", WidgetApis::upload);
        AppServer.register(P + "query", WidgetApis::query);
        AppServer.register(T + "create", WidgetApis::createTranslation);
        AppServer.register(T + "query", WidgetApis::queryTranslation);
        AppServer.register(T + "retry", WidgetApis::createTranslation);
    }

    private static JSONObject document(JSONObject r) throws Exception {
        return ArticleApis.document(r.optString("docId"), r.optString("docType"));
    }

    /** The document's translation (kind NORMAL or LAYOUT_RESTORED): a PDF with as many pages as its own, put in the
     * file store; null when the document's file is no PDF. */
    static String translatedPdf(JSONObject doc, String kind) throws Exception {
        byte[] source = FileStore.read(ArticleApis.pdfUrl(doc));
        String text = source == null ? "" : new String(source, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) return null;
        int pages = 0;
        for (Matcher m = Pattern.compile("/Type\\s*/Page\\b").matcher(text); m.find(); ) pages++;
        String key = "translation/" + doc.optString("docId") + "-" + kind + ".pdf";
        FileStore.put(ArticleApis.DOC_BUCKET, key, ArticleApis.pdf(Math.max(pages, 1)));
        return FileStore.url(ArticleApis.DOC_BUCKET, key);
    }

    /** Starts (or restarts) the translation of a known document. */
    private static JSONObject createTranslation(JSONObject r) throws Exception {
        StartApis.userInfo(null);
        document(r);
        TRANSLATIONS.put(r.optString("docType") + "/" + r.optString("docId"), 0);
        return new JSONObject().put("result", true).put("status", "QUEUED").put("estimatedMinutes", String.valueOf(PROGRESS.length));
    }

    /** The task's state, one step further than at the last query; when done, the translated file's link. */
    private static JSONObject queryTranslation(JSONObject r) throws Exception {
        StartApis.userInfo(null);
        String id = r.optString("docType") + "/" + r.optString("docId");
        Integer asked = TRANSLATIONS.get(id);
        if (asked == null) {
            return new JSONObject().put("status", "NONE");
        }
        TRANSLATIONS.put(id, asked + 1);
        if (asked == 0) {
            return new JSONObject().put("status", "QUEUED").put("estimatedMinutes", String.valueOf(PROGRESS.length));
        }
        String url = translatedPdf(document(r), "LAYOUT_RESTORED");
        if (url == null) {
            TRANSLATIONS.remove(id);
            return new JSONObject().put("status", "FAILED").put("progressPercent", "0");
        }
        if (asked <= PROGRESS.length) {
            return new JSONObject().put("status", "PROCESSING").put("progressPercent", String.valueOf(PROGRESS[asked - 1]))
                    .put("estimatedMinutes", String.valueOf(PROGRESS.length - asked + 1));
        }
        return new JSONObject().put("status", "SUCCESS").put("progressPercent", "100").put("fileDownloadUrl", url);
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
            int[] size = {0, 0};
            if (isPicture(bytes)) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                size = new int[]{Math.max(bounds.outWidth, 1), Math.max(bounds.outHeight, 1)};
            }
            REGISTERED.put(key, size);
            infos.put(new JSONObject().put("ossKey", key).put("fileUrl", FileStore.url(UPLOAD_BUCKET, key))
                    .put("width", size[0]).put("height", size[1]).put("type", 1));
        }
        return new JSONObject().put("ossInfoList", infos);
    }

    /** PNG, JPEG, GIF, WebP or BMP, by the file's signature. */
    private static boolean isPicture(byte[] b) {
        return startsWith(b, 0x89, 'P', 'N', 'G') || startsWith(b, 0xFF, 0xD8, 0xFF) || startsWith(b, 'G', 'I', 'F', '8')
                || (startsWith(b, 'R', 'I', 'F', 'F') && b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P')
                || startsWith(b, 'B', 'M');
    }

    private static boolean startsWith(byte[] b, int... head) {
        if (b.length < head.length) return false;
        for (int i = 0; i < head.length; i++) {
            if ((b[i] & 0xFF) != head[i]) return false;
        }
        return true;
    }

    /** The analysis state of each asked key: SUCCESS for a registered picture, FAILED otherwise. */
    private static JSONObject query(JSONObject r) throws Exception {
        StartApis.userInfo(null);
        JSONArray results = new JSONArray();
        for (String key : ServerData.strings(r, "ossKeyList")) {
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
