// Stand-in for the app's server (outside, not reachable here): answers each gateway API by name from
// handlers registered for it, on this machine. Unknown APIs answer the gateway's "API not found".
package com.briretec.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer {

    /** Computes an API's data object from the request's data, or throws Failure. */
    public interface Handler {
        JSONObject handle(JSONObject request) throws Exception;
    }

    /** Computes a streamed API's chunks, in order, from the request's data, or throws Failure. */
    public interface StreamHandler {
        List<JSONObject> stream(JSONObject request) throws Exception;
    }

    /** A business or system error the server answers with. */
    public static class Failure extends Exception {
        public final String code;

        public Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, StreamHandler> STREAMS = new ConcurrentHashMap<>();

    static {
        // each part's handlers, registered when the server is first asked
        StartApis.register();
        BizApis.register();
        DxApis.register();
        VendorApis.register();
        ClientApis.register();
        BootApis.register();
        CoreApis.register();
        ChatApis.register();
        WidgetApis.register();
        SearchApis.register();
        ArticleApis.register();
        SmallApis.register();
        MemberApis.register();
        QaApis.register();
    }

    private AppServer() {
    }

    public static void register(String api, Handler handler) {
        HANDLERS.put(api, handler);
    }

    public static void registerStream(String api, StreamHandler handler) {
        STREAMS.put(api, handler);
    }

    /** Answers one request with the gateway's envelope: {"api","v","ret":["CODE::message"],"data"}. */
    public static String call(String api, String version, String dataJson) {
        Handler handler = HANDLERS.get(api);
        try {
            if (handler == null) {
                throw new Failure("FAIL_SYS_API_NOT_FOUND", "API不存在");
            }
            JSONObject data = handler.handle(parse(dataJson));
            return envelope(api, version, "SUCCESS", "调用成功", data == null ? new JSONObject() : data);
        } catch (Failure f) {
            return envelope(api, version, f.code, f.getMessage(), new JSONObject());
        } catch (Exception e) {
            return envelope(api, version, "FAIL_SYS_SERVICE_INNER_FAULT", String.valueOf(e.getMessage()), new JSONObject());
        }
    }

    /** Answers a streamed request: each chunk's data JSON, in order; an error throws Failure. */
    public static List<String> stream(String api, String version, String dataJson) throws Failure {
        StreamHandler handler = STREAMS.get(api);
        if (handler == null) {
            throw new Failure("FAIL_SYS_API_NOT_FOUND", "API不存在");
        }
        try {
            List<String> chunks = new ArrayList<>();
            for (JSONObject chunk : handler.stream(parse(dataJson))) {
                chunks.add(chunk.toString());
            }
            return chunks;
        } catch (Failure f) {
            throw f;
        } catch (Exception e) {
            throw new Failure("FAIL_SYS_SERVICE_INNER_FAULT", String.valueOf(e.getMessage()));
        }
    }

    private static JSONObject parse(String dataJson) throws JSONException {
        return dataJson == null || dataJson.isEmpty() ? new JSONObject() : new JSONObject(dataJson);
    }

    private static String envelope(String api, String version, String code, String msg, JSONObject data) {
        try {
            JSONObject o = new JSONObject();
            o.put("api", api);
            o.put("v", version);
            o.put("ret", new JSONArray().put(code + "::" + msg));
            o.put("data", data);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
