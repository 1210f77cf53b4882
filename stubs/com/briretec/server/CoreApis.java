// Stand-in for the app's server (outside): the document translation APIs the download helpers call. A translation
// task advances one step per query (queued, half done, done); the finished file is linked under fileHost, a setting
// that points at wherever the files are served (a test's local server).
package com.briretec.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CoreApis {
    private static final String PREFIX = "mtop.briretec.doctor.llm.doc.";
    /** Where translated files are served from. */
    public static volatile String fileHost = "http://localhost/files/";
    /** Steps done per task key ("docId-docType" for layout tasks, "docId-downloadType" for downloads). */
    private static final Map<String, Integer> STEPS = new ConcurrentHashMap<>();
    /** Layout tasks and their status. */
    private static final Map<String, String> LAYOUT = new ConcurrentHashMap<>();

    private CoreApis() {
    }

    static void register() {
        AppServer.register(PREFIX + "translation.download", request -> {
            String docId = document(request).getString("docId");
            String key = docId + "-" + request.optString("downloadType", "NORMAL");
            int step = STEPS.merge(key, 1, Integer::sum) - 1;
            int progress = Math.min(100, step * 50);
            boolean done = progress == 100;
            return new JSONObject().put("pageCount", 2).put("transPageCount", done ? 2 : step)
                    .put("transComplete", done).put("pdfFileGenerationProgress", progress)
                    .put("fileDownloadUrl", done ? fileHost + key + ".pdf" : "");
        });
        AppServer.register(PREFIX + "translation.cancel", request -> {
            String docId = request.getString("docId");
            boolean had = STEPS.keySet().removeIf(k -> k.startsWith(docId + "-"));
            return new JSONObject().put("result", had);
        });
        AppServer.register(PREFIX + "layout.translation.create", request -> {
            String key = document(request).getString("docId") + "-" + request.getString("docType");
            STEPS.put(key, 0);
            LAYOUT.put(key, "QUEUED");
            return new JSONObject().put("result", true).put("status", "QUEUED").put("estimatedMinutes", "2");
        });
        AppServer.register(PREFIX + "layout.translation.query", request -> {
            String key = request.getString("docId") + "-" + request.getString("docType");
            String status = LAYOUT.get(key);
            if (status == null) {
                return new JSONObject().put("status", "FAILED").put("progressPercent", "0");
            }
            int step = STEPS.merge(key, 1, Integer::sum);
            status = step >= 3 ? "SUCCESS" : "PROCESSING";
            LAYOUT.put(key, status);
            JSONObject out = new JSONObject().put("status", status).put("progressPercent", String.valueOf(Math.min(100, step * 50 - 50)))
                    .put("estimatedMinutes", String.valueOf(Math.max(0, 3 - step)));
            return "SUCCESS".equals(status) ? out.put("fileDownloadUrl", fileHost + key + "-layout.pdf") : out;
        });
        AppServer.register(PREFIX + "layout.translation.retry", request -> {
            String key = document(request).getString("docId") + "-" + request.getString("docType");
            if ("QUEUED".equals(LAYOUT.get(key)) || "PROCESSING".equals(LAYOUT.get(key))) {
                throw new AppServer.Failure("FAIL_BIZ_TASK_RUNNING", "翻译任务进行中");
            }
            LAYOUT.remove(key);
            return new JSONObject().put("result", true);
        });
    }

    /** The document the request names; an unknown one is refused. */
    private static JSONObject document(JSONObject request) throws Exception {
        String docId = request.optString("docId");
        JSONArray docs = ServerData.table("documents");
        for (int i = 0; i < docs.length(); i++) {
            if (docId.equals(docs.getJSONObject(i).optString("docId"))) {
                return docs.getJSONObject(i);
            }
        }
        throw new AppServer.Failure("FAIL_BIZ_DOC_NOT_EXIST", "文献不存在");
    }
}
