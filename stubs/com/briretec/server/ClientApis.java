// Stand-in for the app's server (outside): the base-library APIs. Unread notices are kept per domain until
// acknowledged, and uploaded user-log batches are kept, newest last, so a later read shows them.
package com.briretec.server;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class ClientApis {
    private static final Map<String, JSONObject> NOTICES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(5000);
    /** The user-log batches received, decoded, oldest first. */
    public static final List<String> USER_LOGS = Collections.synchronizedList(new ArrayList<>());

    private ClientApis() {
    }

    static void register() {
        AppServer.register("mtop.briretec.im.notice.getUnread", r -> {
            JSONObject domains = new JSONObject();
            for (String domain : r.optString("domains").split(",")) {
                if (domain.isEmpty()) continue;
                JSONArray msgs = new JSONArray();
                synchronized (NOTICES) {
                    for (JSONObject n : NOTICES.values()) {
                        if (domain.equals(n.optString("domain"))) msgs.put(n);
                    }
                }
                domains.put(domain, new JSONObject().put("msgs", msgs));
            }
            return new JSONObject().put("domains", domains);
        });
        AppServer.register("mtop.briretec.im.notice.ack", r -> {
            int acked = 0;
            synchronized (NOTICES) {
                for (String id : r.optString("noticeIds").split(",")) {
                    if (NOTICES.remove(id) != null) acked++;
                }
            }
            return new JSONObject().put("acked", acked);
        });
        AppServer.register("mtop.briretec.mobile.app.log.uploaduserlog", r -> {
            String logs = r.optString("userLogsJson");
            if (logs.isEmpty()) throw new AppServer.Failure("PARAM_ERROR", "userLogsJson is empty");
            USER_LOGS.add(new String(Base64.decode(logs, Base64.DEFAULT), StandardCharsets.UTF_8));
            return new JSONObject().put("result", true);
        });
    }

    /** A notice the server has for the user, unread until acknowledged; returns its id. */
    public static String postNotice(String domain, String bizDomain, String bizType, String content) throws Exception {
        String id = String.valueOf(IDS.incrementAndGet());
        JSONObject n = new JSONObject().put("noticeId", id).put("domain", domain).put("bizDomain", bizDomain)
                .put("bizType", bizType).put("content", content).put("gmtCreate", System.currentTimeMillis());
        synchronized (NOTICES) {
            NOTICES.put(id, n);
        }
        return id;
    }

    /** Ids of the notices not yet acknowledged. */
    public static List<String> unreadIds() {
        synchronized (NOTICES) {
            return new ArrayList<>(NOTICES.keySet());
        }
    }
}
