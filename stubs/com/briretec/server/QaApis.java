// Stand-in for the app's server (outside): the APIs of the single-question answer page. evidence.search answers
// a question as chat's multiple.qa does (from the data set's matching items, polled, one sentence more per call,
// with the items as references; stop is chat's im.chat.stop), and uses one of the user's monthly free questions;
// evidence.switch answers the question from one referenced item alone, polled the same way.
package com.briretec.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class QaApis {
    private static final String P = "mtop.briretec.doctor.llm.";
    private static final AtomicLong IDS = new AtomicLong(8000);
    /** evidence answers: messageId -> {sentences, shown}. */
    private static final Map<String, Object[]> EVIDENCE = new ConcurrentHashMap<>();
    /** answers asked with no free question left: each poll of them says so. */
    private static final java.util.Set<String> UNPAID = ConcurrentHashMap.newKeySet();

    private QaApis() {
    }

    static void register() {
        AppServer.register(P + "evidence.search", QaApis::evidenceSearch);
        AppServer.register(P + "evidence.switch", QaApis::evidenceSwitch);
    }

    /** The first call (no messageId) uses a free question of a non-member; with none left the answer says so. */
    static JSONObject evidenceSearch(JSONObject r) throws Exception {
        boolean first = r.optString("messageId").isEmpty();
        JSONObject out = ChatApis.multipleQa(r, false);
        out.put("traceId", "trace-" + out.optString("messageId"));
        JSONObject user = ServerData.user();
        synchronized (user) {
            boolean vip = user.optBoolean("isVip");
            int left = user.optInt("qaFreePerMonth") - user.optInt("qaUsedThisMonth");
            if (first && !vip && left > 0) user.put("qaUsedThisMonth", user.optInt("qaUsedThisMonth") + 1);
            if (first && !vip && left <= 0) UNPAID.add(out.optString("messageId"));
            if (UNPAID.contains(out.optString("messageId"))) out.put("deductionFailedCode", "INSUFFICIENT_RIGHTS_COUNT");
            out.put("availableNum", vip ? -1 : Math.max(0, user.optInt("qaFreePerMonth") - user.optInt("qaUsedThisMonth")));
            out.put("accountType", vip ? 0 : 1);
        }
        return out;
    }

    /** The answer from one item (docId of the documents, guidelines or diseases): its title, then its summary. */
    static JSONObject evidenceSwitch(JSONObject r) throws Exception {
        String id = r.optString("messageId");
        Object[] round = EVIDENCE.get(id);
        if (round == null) {
            JSONObject item = find(r.optString("docId"));
            if (item == null) throw new AppServer.Failure("FAIL_BIZ_DOC_NOT_FOUND", "文献不存在");
            List<String> sentences = new ArrayList<>();
            sentences.add("根据《" + item.optString("title", item.optString("name")) + "》，");
            for (String s : item.optString("summary").split("(?<=。)")) if (!s.isEmpty()) sentences.add(s);
            id = "e-" + IDS.incrementAndGet();
            round = new Object[]{sentences, 0};
            EVIDENCE.put(id, round);
        }
        @SuppressWarnings("unchecked") List<String> sentences = (List<String>) round[0];
        int shown;
        synchronized (round) {
            shown = (Integer) round[1] + 1;
            round[1] = shown;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < Math.min(shown, sentences.size()); i++) text.append(sentences.get(i));
        return new JSONObject().put("messageId", id).put("outputContent", text.toString())
                .put("finished", shown >= sentences.size());
    }

    private static JSONObject find(String docId) throws Exception {
        String[][] tables = {{"documents", "docId"}, {"guidelines", "guideId"}, {"diseases", "diseaseId"}};
        for (String[] t : tables) {
            JSONArray rows = ServerData.get().optJSONArray(t[0]);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                if (docId.equals(rows.getJSONObject(i).optString(t[1]))) return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
