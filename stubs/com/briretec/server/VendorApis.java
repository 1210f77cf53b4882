// Stand-in for the app's server (outside): the app event log (OAID reports at boot and sign-up), kept in order.
package com.briretec.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class VendorApis {
    private static final List<JSONObject> EVENTS = new ArrayList<>();

    private VendorApis() {
    }

    static void register() {
        AppServer.register("mtop.briretec.doctor.llm.app.event.log.collect", VendorApis::collectEvent);
    }

    /** Keeps one app event; an event without its type is refused. */
    static JSONObject collectEvent(JSONObject request) throws Exception {
        if (request.optString("appEventType").isEmpty()) {
            throw new AppServer.Failure("PARAM_ERROR", "appEventType is missing");
        }
        synchronized (EVENTS) {
            EVENTS.add(request);
        }
        return new JSONObject().put("result", true);
    }

    /** The events received so far, oldest first. */
    public static List<JSONObject> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
