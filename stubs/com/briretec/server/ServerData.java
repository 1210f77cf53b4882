// Stand-in for the app's server (outside): its small data set (data.json beside this file: documents,
// guidelines, drugs, diseases, one local user, configs) and what jobs write to it during the run.
package com.briretec.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ServerData {
    private static JSONObject data;

    private ServerData() {
    }

    /** The data set, read once per run; handlers change it in place, so a later read shows a write. */
    public static synchronized JSONObject get() {
        if (data == null) {
            try (InputStream in = ServerData.class.getResourceAsStream("data.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("server data set", e);
            }
        }
        return data;
    }

    /** The one local user. Membership starts unpaid; only a test's own call changes it. */
    public static JSONObject user() {
        return get().optJSONObject("user");
    }

    /** A named table (documents, drugs, or one that jobs write such as history), created empty on first use. */
    public static synchronized JSONArray table(String name) throws Exception {
        JSONArray t = get().optJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            get().put(name, t);
        }
        return t;
    }

    /** A list parameter of the request: a JSON array, a string holding one, or a single value. */
    public static List<String> strings(JSONObject request, String key) throws Exception {
        Object v = request.opt(key);
        if (v instanceof String && ((String) v).trim().startsWith("[")) v = new JSONArray((String) v);
        List<String> out = new ArrayList<>();
        if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) out.add(((JSONArray) v).getString(i));
        } else if (v != null && !String.valueOf(v).isEmpty()) {
            out.add(String.valueOf(v));
        }
        return out;
    }
}
