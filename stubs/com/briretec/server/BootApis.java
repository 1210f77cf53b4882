// Stand-in for the app's server (outside): the start part's APIs. The update check answers the newest release
// published on this server that is newer than the caller's version; no release is published unless a caller
// publishes one. The debug tools check allows a signed-in user marked "developer" (none in the data set).
package com.briretec.server;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BootApis {
    private static final List<JSONObject> RELEASES = new CopyOnWriteArrayList<>();
    /** The update checks received, newest last. */
    public static final List<JSONObject> UPDATE_CHECKS = new CopyOnWriteArrayList<>();

    private BootApis() {
    }

    public static void publishRelease(String version, String url) throws Exception {
        publishRelease("main", new JSONObject().put("version", version).put("url", url));
    }

    /** Publishes a release of one biz ("main" the app, "instantpatch" a patch): its version and fields. */
    public static void publishRelease(String bizName, JSONObject release) throws Exception {
        RELEASES.add(new JSONObject(release.toString()).put("bizName", bizName));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    static void register() {
        // the debug tools check: only a signed-in user whom the server marks as a developer may use them
        AppServer.register("mtop.briretec.doctor.llm.debug.check", request -> {
            if (com.taobao.login4android.Login.getSid() == null) {
                throw new AppServer.Failure("FAIL_SYS_SESSION_EXPIRED", "Session过期");
            }
            if (!ServerData.user().optBoolean("developer")) {
                throw new AppServer.Failure("FAIL_BIZ_NO_PERMISSION", "not a developer");
            }
            return new JSONObject();
        });
        AppServer.register("mtop.alibaba.emas.publish.update.get", request -> {
            UPDATE_CHECKS.add(request);
            String current = request.optString("currentVersion", "");
            if (current.isEmpty()) {
                throw new AppServer.Failure("FAIL_BIZ_PARAM_ERROR", "currentVersion is required");
            }
            JSONObject newest = null;
            for (JSONObject release : RELEASES) {
                if (release.getString("bizName").equals(request.optString("bizName", "main"))
                        && compare(release.getString("version"), current) > 0
                        && (newest == null || compare(release.getString("version"), newest.getString("version")) > 0)) {
                    newest = release;
                }
            }
            JSONObject out = new JSONObject().put("hasUpdate", newest != null).put("bizName", request.optString("bizName"));
            if (newest != null) {
                for (java.util.Iterator<String> keys = newest.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    out.put(key, newest.get(key));
                }
            }
            return out;
        });
    }
}
