// Stand-in for the app's server (outside): the translated-document download APIs the download helper calls (the layout
// translation APIs are WidgetApis'). A translation advances one step per query (started, half done, done); the finished
// file is the document's translation in the file store (WidgetApis.translatedPdf), fetched from its link.
// Also the profile update of the personal pages (avatar, nick name, e-mail), kept on the signed-in user, and the
// account deletion (a signed-in session is needed; the account is removed, so it can sign in no more; the client
// signs out itself).
package com.briretec.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CoreApis {
    private static final String PREFIX = "mtop.briretec.doctor.llm.doc.";
    /** Steps done per download ("docId-downloadType"). */
    private static final Map<String, Integer> STEPS = new ConcurrentHashMap<>();

    private CoreApis() {
    }

    static void register() {
        AppServer.register(PREFIX + "translation.download", request -> {
            JSONObject doc = ArticleApis.document(request.optString("docId"), request.optString("docType"));
            String kind = request.optString("downloadType", "NORMAL");
            String key = doc.getString("docId") + "-" + kind;
            int step = STEPS.merge(key, 1, Integer::sum) - 1;
            int progress = Math.min(100, step * 50);
            boolean done = progress == 100;
            String url = done ? WidgetApis.translatedPdf(doc, kind) : "";
            if (url == null) {
                STEPS.remove(key);
                throw new AppServer.Failure("FAIL_BIZ_TRANSLATION_FAILED", "译文生成失败");
            }
            return new JSONObject().put("pageCount", 2).put("transPageCount", done ? 2 : step)
                    .put("transComplete", done).put("pdfFileGenerationProgress", progress)
                    .put("fileDownloadUrl", url);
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
        AppServer.register("mtop.briretec.doctor.llm.user.info.logout", request -> {
            StartApis.userInfo(request);
            ServerData.get().remove("user");
            return new JSONObject().put("result", true);
        });
    }
}
