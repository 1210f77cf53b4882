// Stand-in for the app's server (outside): the translated-document download APIs the download helper calls (the layout
// translation APIs are WidgetApis'). A translation advances one step per query (started, half done, done); the finished
// file is linked under fileHost, a setting that points at wherever the files are served (a test's local server).
// Also the profile update of the personal pages (avatar, nick name, e-mail), kept on the signed-in user.
package com.briretec.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CoreApis {
    private static final String PREFIX = "mtop.briretec.doctor.llm.doc.";
    /** Where translated files are served from. */
    public static volatile String fileHost = "http://localhost/files/";
    /** Steps done per download ("docId-downloadType"). */
    private static final Map<String, Integer> STEPS = new ConcurrentHashMap<>();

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
        AppServer.register("mtop.briretec.doctor.llm.user.platform.info.update", request -> {
            JSONObject user = ServerData.user();
            StartApis.userInfo(request);
            synchronized (user) {
                for (String key : new String[]{"userPicUrl", "userNick", "email"}) {
                    if (!request.isNull(key)) {
                        user.put(key, request.getString(key));
                    }
                }
            }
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
