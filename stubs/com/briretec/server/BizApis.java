// Stand-in for the app's server (outside): the business-base APIs (user check, risks, favourites, history, PPT
// history). Favourites and history are kept in memory, so a later list shows what was saved, renamed or deleted.
package com.briretec.server;

import com.taobao.mobile.dipei.login.LoginUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public final class BizApis {
    private static final String P = "mtop.briretec.doctor.llm.";
    private static final List<JSONObject> COLLECTIONS = new ArrayList<>();
    private static final List<JSONObject> HISTORY = new ArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(1000);

    private BizApis() {
    }

    static void register() {
        AppServer.register("mtop.briretec.account.doctor.checkRisks", r -> {
            user();
            return new JSONObject().put("riskLevel", "NONE").put("withResidentNumber", true);
        });
        AppServer.register(P + "user.collect.list", r -> page(COLLECTIONS, r.optString("type"), null, r));
        AppServer.register(P + "user.collect.save", r -> {
            user();
            JSONObject item = new JSONObject().put("id", IDS.incrementAndGet()).put("type", r.optString("type"))
                    .put("articleTitle", r.optString("articleTitle")).put("content", r.optString("content"))
                    .put("model", r.optString("model")).put("collectTime", now());
            synchronized (COLLECTIONS) {
                COLLECTIONS.add(0, item);
            }
            return new JSONObject().put("result", true);
        });
        AppServer.register(P + "user.collect.delete", r -> removeIds(COLLECTIONS, r));
        AppServer.register(P + "search.history.list", r -> page(HISTORY, r.optString("type"), r.optString("keyword"), r));
        AppServer.register(P + "search.history.delete", r -> removeIds(HISTORY, r));
        AppServer.register(P + "multiple.qa.rename", r -> update(HISTORY, "sessionId", r.optString("sessionId"), "keyword", r.optString("titleName")));
        AppServer.register(P + "multiple.qa.delete", r -> update(HISTORY, "sessionId", r.optString("sessionId"), null, null));
        AppServer.register(P + "history.ppt.rename", r -> update(HISTORY, "taskId", r.optString("taskId"), "keyword", r.optString("newTitle")));
        AppServer.register(P + "history.ppt.delete", r -> update(HISTORY, "taskId", r.optString("taskId"), null, null));
    }

    /** Called by the APIs that write history (Q&A, search, study, PPT): the item shows in later history lists. */
    public static long recordHistory(JSONObject item) throws Exception {
        long id = IDS.incrementAndGet();
        item.put("id", id).put("historyTime", now());
        synchronized (HISTORY) {
            HISTORY.add(0, item);
        }
        return id;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** The signed-in user's profile; a request without a session is refused as the gateway does. */
    private static JSONObject user() throws Exception {
        LoginUtil login = new LoginUtil();
        if (login.getSid() == null) {
            throw new AppServer.Failure("FAIL_SYS_SESSION_EXPIRED", "Session过期");
        }
        return new JSONObject().put("userNick", login.getNick()).put("name", login.getNick())
                .put("authState", 1).put("userRole", 1).put("isVip", false)
                .put("whetherOpenVipFunction", "true").put("hospitalName", "").put("departName", "");
    }

    private static JSONObject page(List<JSONObject> store, String type, String keyword, JSONObject r) throws Exception {
        user();
        int pageNum = Math.max(1, r.optInt("pageNum", 1));
        int pageSize = Math.max(1, r.optInt("pageSize", 20));
        List<JSONObject> hits = new ArrayList<>();
        synchronized (store) {
            for (JSONObject item : store) {
                String itemType = item.has("historyType") ? item.optString("historyType") : item.optString("type");
                boolean typeOk = type == null || type.isEmpty() || type.equalsIgnoreCase(itemType);
                boolean keywordOk = keyword == null || keyword.isEmpty() || item.toString().contains(keyword);
                if (typeOk && keywordOk) {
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

    private static JSONObject removeIds(List<JSONObject> store, JSONObject r) throws Exception {
        user();
        JSONArray ids = new JSONArray(r.optString("ids", "[]"));
        int removed = 0;
        synchronized (store) {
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
        user();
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
