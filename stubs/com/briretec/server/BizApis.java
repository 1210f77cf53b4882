// Stand-in for the app's server (outside): the business-base APIs (risks, favourites, history, PPT
// history, upload credentials and file links, the polled AI summary of a search). Favourites and history are kept in memory, so a later list shows what was saved, renamed or deleted.
package com.briretec.server;


import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class BizApis {
    private static final String P = "mtop.briretec.doctor.llm.";
    static final String UPLOAD_BUCKET = "briretec-llm";
    private static final List<JSONObject> COLLECTIONS = new ArrayList<>();
    private static final List<JSONObject> HISTORY = new ArrayList<>();
    /** The favourites page lists groups: "ARTICLE" is every saved document type, "QA_AND_SEARCH" every saved Q&A or search. */
    private static final List<String> ARTICLE_TYPES = java.util.Arrays.asList("ARTICLE", "LITERATURE", "GUIDE", "DISEASE", "MEDICINE", "MATERIAL");
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static final Map<String, String[]> SUMMARIES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> SUMMARY_PROGRESS = new ConcurrentHashMap<>();

    private BizApis() {
    }

    static void register() {
        AppServer.register("mtop.briretec.account.doctor.checkRisks", r -> {
            requireSession();
            JSONObject user = ServerData.user();
            return new JSONObject().put("riskLevel", user.optString("riskLevel", "NONE"))
                    .put("withResidentNumber", !user.optString("identityCode").isEmpty());
        });
        AppServer.register(P + "user.collect.list", r -> page(COLLECTIONS, r.optString("type"), null, r));
        AppServer.register(P + "user.collect.save", r -> {
            requireSession();
            long id = IDS.incrementAndGet();
            JSONObject item = new JSONObject().put("id", id).put("type", r.optString("type")).put("docId", r.optString("docId"))
                    .put("articleTitle", r.optString("articleTitle")).put("content", r.optString("content"))
                    .put("searchMsg", r.optString("searchMsg")).put("model", r.optString("model")).put("collectTime", now());
            synchronized (COLLECTIONS) {
                COLLECTIONS.add(0, item);
            }
            return new JSONObject().put("result", true).put("id", String.valueOf(id));
        });
        AppServer.register(P + "user.collect.delete", r -> removeIds(COLLECTIONS, r));
        AppServer.register(P + "search.history.list", r -> page(HISTORY, r.optString("type"), r.optString("keyword"), r));
        AppServer.register(P + "search.history.delete", r -> removeIds(HISTORY, r));
        AppServer.register(P + "multiple.qa.rename", r -> {
            // the session's title, as both history lists show it (and as the app patches it on success)
            for (String field : new String[]{"title", "articleTitle", "content"}) {
                update(HISTORY, "sessionId", r.optString("sessionId"), field, r.optString("titleName"));
            }
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "multiple.qa.delete", r -> update(HISTORY, "sessionId", r.optString("sessionId"), null, null));
        AppServer.register(P + "history.ppt.rename", r -> update(HISTORY, "taskId", r.optString("taskId"), "articleTitle", r.optString("newTitle")));
        AppServer.register(P + "oss.file.upload.sts", BizApis::uploadSts);
        AppServer.register(P + "search.ai.summary.sync", BizApis::summarySync);
        AppServer.register(P + "batch.ossurl.get", BizApis::ossUrls);
        AppServer.register(P + "history.ppt.delete", r -> update(HISTORY, "taskId", r.optString("taskId"), null, null));
    }

    /** Temporary credentials to put one file into the upload bucket, under a fresh name (or the asked key). */
    private static JSONObject uploadSts(JSONObject r) throws Exception {
        requireSession();
        String key = r.optString("objectKey");
        String dir = "upload/" + r.optString("scene", "default").toLowerCase(Locale.ROOT) + "/";
        String fileName = UUID.randomUUID() + "." + r.optString("fileExtension", "bin");
        if (!key.isEmpty()) {
            int slash = key.lastIndexOf('/');
            dir = key.substring(0, slash + 1);
            fileName = key.substring(slash + 1);
        }
        JSONObject credentials = new JSONObject().put("accessKeyId", "STS.local").put("accessKeySecret", "local")
                .put("securityToken", FileStore.issueToken()).put("expiration", "");
        return new JSONObject().put("bucketName", UPLOAD_BUCKET).put("endpoint", "oss.local").put("region", "local")
                .put("dir", dir).put("fileName", fileName).put("credentials", credentials);
    }

    /** A link for each uploaded key; keys nothing was uploaded under get none. */
    private static JSONObject ossUrls(JSONObject r) throws Exception {
        requireSession();
        JSONArray keys = new JSONArray(r.optString("ossKeys", "[]"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.getString(i);
            if (FileStore.get(UPLOAD_BUCKET, key) != null) {
                result.put(new JSONObject().put("ossKey", key).put("ossUrl", FileStore.url(UPLOAD_BUCKET, key)));
            }
        }
        return new JSONObject().put("result", result);
    }

    /**
     * The AI summary of a search, answered by polling: the first call starts a summary of the keyword over the
     * given documents, each later call with its messageId gets the text so far, one sentence more, until finished.
     */
    private static JSONObject summarySync(JSONObject r) throws Exception {
        requireSession();
        String messageId = r.optString("messageId");
        String[] sentences = SUMMARIES.get(messageId);
        if (sentences == null) {
            messageId = "sum-" + IDS.incrementAndGet();
            sentences = summarize(r.optString("keyword"), r.optString("summaryDocInfo"));
            SUMMARIES.put(messageId, sentences);
            SUMMARY_PROGRESS.put(messageId, 0);
        }
        int shown = SUMMARY_PROGRESS.merge(messageId, 1, Integer::sum);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < Math.min(shown, sentences.length); i++) {
            text.append(sentences[i]);
        }
        JSONObject user = ServerData.user();
        int available = user.optInt("qaFreePerMonth") - user.optInt("qaUsedThisMonth");
        return new JSONObject().put("messageId", messageId).put("outputContent", text.toString())
                .put("finished", shown >= sentences.length).put("availableNum", available)
                .put("summaryNum", String.valueOf(sentences.length)).put("isDeduction", false).put("isNeedDeduction", false);
    }

    /** One sentence naming the keyword, one per document title found in the documents' JSON, one closing. */
    private static String[] summarize(String keyword, String docInfo) {
        List<String> titles = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"title\"\\s*:\\s*\"([^\"]*)\"").matcher(docInfo);
        while (m.find()) {
            titles.add(m.group(1));
        }
        List<String> out = new ArrayList<>();
        out.add("关于「" + keyword + "」，共检索到" + titles.size() + "篇相关文献。");
        for (int i = 0; i < titles.size(); i++) {
            out.add("\n" + (i + 1) + ". 《" + titles.get(i) + "》[" + (i + 1) + "]");
        }
        out.add("\n以上内容仅供参考。");
        return out.toArray(new String[0]);
    }

    /** Called by the APIs that write history (Q&A, search, study, PPT): the item shows in later history lists. */
    public static long recordHistory(JSONObject item) throws Exception {
        long id = IDS.incrementAndGet();
        item.put("id", id).put("historyTime", now());
        // every history item carries the texts its readers declare (empty where the writer gave none)
        for (String field : new String[]{"articleTitle", "content", "searchMsg"}) {
            if (!item.has(field)) item.put(field, "");
        }
        synchronized (HISTORY) {
            HISTORY.add(0, item);
        }
        return id;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** A request of these APIs without a signed-in session is refused, as the user info check is. */
    private static void requireSession() throws Exception {
        StartApis.userInfo(null);
    }

    private static JSONObject page(List<JSONObject> store, String type, String keyword, JSONObject r) throws Exception {
        requireSession();
        int pageNum = Math.max(1, r.optInt("pageNum", 1));
        int pageSize = Math.max(1, r.optInt("pageSize", 20));
        List<JSONObject> hits = new ArrayList<>();
        // A cursor (the last item of the page before) asks for the items older than it, from the first.
        long cursorId = r.optLong("cursorId", 0);
        if (cursorId > 0) {
            pageNum = 1;
        }
        // isDistinct: a keyword searched again shows once, at its newest search (the store is newest first)
        Set<String> shown = new HashSet<>();
        synchronized (store) {
            for (JSONObject item : store) {
                if (cursorId > 0 && item.optLong("id") >= cursorId) {
                    continue;
                }
                boolean keywordOk = keyword == null || keyword.isEmpty() || item.toString().contains(keyword);
                if (ofType(item, type) && keywordOk && (!r.optBoolean("isDistinct") || shown.add(shownKeyword(item)))) {
                    hits.add(item);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(hits.size(), pageNum * pageSize); i++) {
            list.put(hits.get(i));
        }
        return new JSONObject().put("pageNum", pageNum).put("pageSize", pageSize).put("resultList", list)
                .put("totalSize", hits.size()).put("totalPages", (hits.size() + pageSize - 1) / pageSize);
    }

    /** What a history row shows: the keyword of its request (searchMsg), else its title. */
    private static String shownKeyword(JSONObject item) throws Exception {
        String msg = item.optString("searchMsg");
        return (msg.startsWith("{") ? new JSONObject(msg) : new JSONObject()).optString("keyword", item.optString("articleTitle"));
    }

    /** Whether the item is of the asked list type ("SEARCH" is every kind of search). */
    private static boolean ofType(JSONObject item, String type) {
        String itemType = item.has("historyType") ? item.optString("historyType") : item.optString("type");
        return type == null || type.isEmpty() || type.equalsIgnoreCase(itemType)
                || "ARTICLE".equals(type) && ARTICLE_TYPES.contains(itemType)
                || "SEARCH".equals(type) && itemType.endsWith("_SEARCH")
                || "QA_AND_SEARCH".equals(type) && (itemType.endsWith("_SEARCH") || itemType.endsWith("QUESTION_ANSWER"));
    }

    /** Deletes the listed ids; a delete with a type and no ids ("清空") deletes every item of that type. */
    private static JSONObject removeIds(List<JSONObject> store, JSONObject r) throws Exception {
        requireSession();
        JSONArray ids = new JSONArray(r.optString("ids", "[]"));
        String type = r.optString("type");
        int removed = 0;
        synchronized (store) {
            if (ids.length() == 0 && !type.isEmpty() && store.removeIf(item -> ofType(item, type))) removed++;
            for (int i = 0; i < ids.length(); i++) {
                for (int j = store.size() - 1; j >= 0; j--) {
                    if (store.get(j).optLong("id") == ids.getLong(i)) {
                        store.remove(j);
                        removed++;
                    }
                }
            }
        }
        return new JSONObject().put("result", removed > 0);
    }

    /** Renames (field set) or, with a null field, deletes the items whose key matches. */
    private static JSONObject update(List<JSONObject> store, String key, String value, String field, String newValue) throws Exception {
        requireSession();
        boolean found = false;
        synchronized (store) {
            for (int j = store.size() - 1; j >= 0; j--) {
                if (value.equals(store.get(j).optString(key))) {
                    found = true;
                    if (field == null) {
                        store.remove(j);
                    } else {
                        store.get(j).put(field, newValue);
                    }
                }
            }
        }
        if (!found) {
            throw new AppServer.Failure("FAIL_BIZ_NOT_FOUND", "记录不存在");
        }
        return new JSONObject().put("result", true);
    }
}
