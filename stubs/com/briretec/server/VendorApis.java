// Stand-in for the app's server (outside): the app event log (OAID reports at boot and sign-up), kept in order;
// the drug trace-code query, answered from the data set's trace codes and drugs.
package com.briretec.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class VendorApis {
    private static final List<JSONObject> EVENTS = new ArrayList<>();

    private VendorApis() {
    }

    static void register() {
        AppServer.register("mtop.briretec.doctor.llm.app.event.log.collect", VendorApis::collectEvent);
        AppServer.register("mtop.briretec.code.drug.code.codequerywithlocationnew", VendorApis::queryTraceCode);
    }

    /** The drug a trace code belongs to and its circulation records; an unknown code is refused. */
    static JSONObject queryTraceCode(JSONObject request) throws Exception {
        StartApis.userInfo(null);
        String code = request.optString("code");
        JSONArray codes = ServerData.table("traceCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject trace = codes.getJSONObject(i);
            if (!trace.getString("code").equals(code)) {
                continue;
            }
            JSONObject info = new JSONObject();
            for (String key : new String[]{"manufacturer", "licenseNumber", "productionDate", "productionBatch",
                    "prepnType", "specifications", "pkgSpec", "expiryDate"}) {
                info.put(key, trace.getString(key));
            }
            JSONArray drugs = ServerData.table("drugs");
            for (int d = 0; d < drugs.length(); d++) {
                if (drugs.getJSONObject(d).getString("drugId").equals(trace.getString("drugId"))) {
                    info.put("drugName", drugs.getJSONObject(d).getString("name"));
                }
            }
            return new JSONObject().put("code", code).put("drugInfo", info).put("codeQueryFlows", trace.getJSONArray("flows"));
        }
        throw new AppServer.Failure("CODE_NOT_FOUND", "未查询到该追溯码");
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
