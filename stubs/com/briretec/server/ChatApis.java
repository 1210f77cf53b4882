// Stand-in for the app's server (outside): the APIs of the AI chat and voice input. A question is answered
// from the server's documents, guidelines and diseases that match it (and, in a follow-up, the session's
// earlier questions; a question asking to compare gets them as a table too), polled in pieces: each call of
// multiple.qa gives the answer so far, one sentence more, until finished; stop ends it where it stands.
// A non-member's new questions count against the month's free ones. Sessions and their rounds stay for the
// run (history pages).
package com.briretec.server;

import com.taobao.login4android.Login;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class ChatApis {
    private static final String PREFIX = "mtop.briretec.doctor.llm.";
    private static final AtomicLong IDS = new AtomicLong(5000);
    /** sessionId -> its rounds, oldest first. */
    private static final Map<String, List<Round>> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Round> ROUNDS = new ConcurrentHashMap<>();
    /** shareId -> {sign, session, the shared message ids}, or a page's {scene, params}. */
    private static final Map<String, JSONObject> SHARES = new ConcurrentHashMap<>();

    private static final class Round {
        final String sessionId;
        final String messageId;
        final String query;
        final List<String> sentences;
        final JSONArray docs;
        final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        int shown;
        boolean stopped;

        Round(String sessionId, String messageId, String query, List<String> sentences, JSONArray docs) {
            this.sessionId = sessionId;
            this.messageId = messageId;
            this.query = query;
            this.sentences = sentences;
            this.docs = docs;
        }

        synchronized String text() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < Math.min(shown, sentences.size()); i++) sb.append(sentences.get(i));
            return sb.toString();
        }

        synchronized boolean finished() {
            return stopped || shown >= sentences.size();
        }

        synchronized JSONObject out() throws Exception {
            return new JSONObject().put("sessionId", sessionId).put("messageId", messageId)
                    .put("outputContent", text()).put("finished", finished())
                    .put("docInfoList", docs).put("relationDocCount", docs.length())
                    .put("summaryNum", String.valueOf(sentences.size()))
                    // an ordinary answer: cited from the documents found, not generated with help
                    .put("auxiliaryGeneration", "false");
        }
    }

    private ChatApis() {
    }

    static void register() {
        AppServer.register(PREFIX + "asr.token", ChatApis::asrToken);
        AppServer.register(PREFIX + "multiple.qa", ChatApis::multipleQa);
        AppServer.register(PREFIX + "im.chat.stop", ChatApis::stop);
        AppServer.register(PREFIX + "qa.history", ChatApis::history);
        AppServer.register(PREFIX + "qa.session.message.share.all", ChatApis::shareAll);
        AppServer.register(PREFIX + "qa.session.message.share.select", ChatApis::shareSelect);
        AppServer.register(PREFIX + "user.share.info.get", ChatApis::shareInfo);
        AppServer.register(PREFIX + "multiple.qa.sharecopy", ChatApis::shareCopy);
        AppServer.register(PREFIX + "ai.summary.format", ChatApis::format);
    }

    private static void requireSession() throws AppServer.Failure {
        if (Login.getSid() == null) {
            throw new AppServer.Failure("FAIL_SYS_SESSION_EXPIRED", "Session过期");
        }
    }

    /** A short-lived token for the speech service: one hour from now, for a signed-in user. */
    static JSONObject asrToken(JSONObject request) throws Exception {
        requireSession();
        return new JSONObject().put("token", "asr-" + UUID.randomUUID())
                .put("expireTime", System.currentTimeMillis() / 1000 + 3600);
    }

    /** The first call (no messageId) starts a round; each call then shows one sentence more. */
    static JSONObject multipleQa(JSONObject r) throws Exception {
        return multipleQa(r, true);
    }

    /** [countFree]: whether a non-member's new question uses a free question here (the evidence page counts its own). */
    static JSONObject multipleQa(JSONObject r, boolean countFree) throws Exception {
        requireSession();
        Round round = ROUNDS.get(r.optString("messageId"));
        if (round == null) {
            String query = r.optString("keyword").trim();
            if (query.isEmpty()) throw new AppServer.Failure("FAIL_BIZ_PARAM_ERROR", "问题不能为空");
            String sessionId = r.optString("sessionId");
            if (sessionId.isEmpty() || !SESSIONS.containsKey(sessionId)) {
                sessionId = "s-" + IDS.incrementAndGet();
                SESSIONS.put(sessionId, new ArrayList<>());
                BizApis.recordHistory(new JSONObject().put("type", "MULTIPLE_QUESTION_ANSWER").put("historyType", "MULTIPLE_QUESTION_ANSWER")
                        .put("content", query)
                        // the asked request as the history readers parse it (KeywordInfo: keyword, model, scene)
                        .put("searchMsg", new JSONObject().put("keyword", query).put("model", r.optString("model")).put("scene", r.optString("scene")).toString())
                        .put("sessionId", sessionId).put("keyword", query));
            }
            JSONObject user = ServerData.user();
            if (countFree && !user.optBoolean("isVip")) {
                int used = user.optInt("qaUsedThisMonth");
                if (used >= user.optInt("qaFreePerMonth")) {
                    throw new AppServer.Failure("FAIL_BIZ_QA_BENEFIT_USED_UP", "本月免费问答次数已用完");
                }
                user.put("qaUsedThisMonth", used + 1);
            }
            List<Round> rounds = SESSIONS.get(sessionId);
            round = answer(sessionId, "m-" + IDS.incrementAndGet(), query, rounds);
            synchronized (rounds) {
                rounds.add(round);
            }
            ROUNDS.put(round.messageId, round);
        }
        synchronized (round) {
            if (!round.stopped) round.shown++;
        }
        return round.out();
    }

    /** The answer: the items that match the question, or failing that the session's earlier questions. */
    private static Round answer(String sessionId, String messageId, String query, List<Round> earlier) throws Exception {
        JSONArray docs = match(query);
        String topic = query;
        if (docs.length() == 0) {
            synchronized (earlier) {
                for (int i = earlier.size() - 1; i >= 0 && docs.length() == 0; i--) {
                    docs = match(earlier.get(i).query);
                    topic = earlier.get(i).query;
                }
            }
        }
        List<String> sentences = new ArrayList<>();
        if (docs.length() == 0) {
            sentences.add("暂未检索到与「" + query + "」相关的资料，");
            sentences.add("请补充更具体的疾病、药物或检查名称后再问。");
        } else {
            sentences.add(topic.equals(query) ? "关于「" + query + "」，" : "结合前面关于「" + topic + "」的讨论，");
            sentences.add("共检索到" + docs.length() + "篇相关资料。\n");
            for (int i = 0; i < docs.length(); i++) {
                JSONObject d = docs.getJSONObject(i);
                sentences.add("\n" + (i + 1) + ". **" + d.optString("title") + "**：" + d.optString("keyContent") + "[" + (i + 1) + "]");
            }
            if (query.contains("对比") || query.contains("比较")) {
                sentences.add("\n\n| 资料 | 来源 |\n| --- | --- |");
                for (int i = 0; i < docs.length(); i++) {
                    JSONObject d = docs.getJSONObject(i);
                    sentences.add("\n| " + d.optString("title") + " | " + d.optString("qaDisplayText") + " |");
                }
            }
            sentences.add("\n\n以上内容仅供参考，具体诊疗请遵医嘱。");
        }
        return new Round(sessionId, messageId, query, sentences, docs);
    }

    /** Documents, guidelines and diseases whose keywords or title occur in the text, as reference items. */
    private static JSONArray match(String text) throws Exception {
        JSONArray out = new JSONArray();
        String[][] tables = {{"documents", "docId", "title", "summary", "PAPER", "journal"},
                {"guidelines", "guideId", "title", "summary", "GUIDE_BOOK", "organization"},
                {"diseases", "diseaseId", "name", "summary", "DISEASE", "department"}};
        for (String[] t : tables) {
            JSONArray rows = ServerData.get().optJSONArray(t[0]);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                boolean hit = text.contains(row.optString(t[2]));
                JSONArray keys = row.optJSONArray("keywords");
                for (int k = 0; keys != null && k < keys.length() && !hit; k++) hit = text.contains(keys.getString(k));
                if (hit) {
                    out.put(new JSONObject().put("docId", row.optString(t[1])).put("title", row.optString(t[2]))
                            .put("titleZh", row.optString(t[2])).put("keyContent", row.optString(t[3]))
                            .put("docType", row.optString("docType", t[4])).put("qaDisplayText", row.optString(t[5]))
                            .put("publicationDate", row.has("publishDate") ? SearchApis.dateParts(row.getString("publishDate")) : row.optString("year"))
                            .put("index", String.valueOf(out.length() + 1)).put("sort", String.valueOf(out.length() + 1)));
                }
            }
        }
        return out;
    }

    /** Stops a round where it stands: later polls give the text so far, finished. */
    static JSONObject stop(JSONObject r) throws Exception {
        requireSession();
        Round round = ROUNDS.get(r.optString("messageId"));
        if (round == null) throw new AppServer.Failure("FAIL_BIZ_MESSAGE_NOT_FOUND", "消息不存在");
        synchronized (round) {
            round.stopped = true;
        }
        return new JSONObject().put("result", true);
    }

    /** A page of a session's finished rounds, newest first ("desc") or oldest first, or the asked messages. */
    static JSONObject history(JSONObject r) throws Exception {
        requireSession();
        List<Round> rounds = SESSIONS.get(r.optString("sessionId"));
        if (rounds == null) throw new AppServer.Failure("FAIL_BIZ_SESSION_NOT_FOUND", "会话不存在");
        List<Round> done = new ArrayList<>();
        synchronized (rounds) {
            for (Round x : rounds) if (x.finished()) done.add(x);
        }
        if ("desc".equals(r.optString("sort"))) java.util.Collections.reverse(done);
        JSONArray ids = r.optJSONArray("messageIds");
        List<Round> picked = new ArrayList<>();
        if (ids != null && ids.length() > 0) {
            for (Round x : done) for (int i = 0; i < ids.length(); i++) if (x.messageId.equals(ids.optString(i))) picked.add(x);
        } else {
            int size = Math.max(1, r.optInt("pageSize", 10));
            int from = (Math.max(1, r.optInt("pageNo", 1)) - 1) * size;
            picked = done.subList(Math.min(from, done.size()), Math.min(from + size, done.size()));
        }
        JSONArray list = new JSONArray();
        for (Round x : picked) {
            list.put(new JSONObject().put("messageId", x.messageId).put("qaTime", x.time).put("query", x.query)
                    .put("answer", x.out().toString()));
        }
        return new JSONObject().put("sessionId", r.optString("sessionId")).put("title", rounds.get(0).query)
                .put("qaContentList", new JSONObject().put("totalSize", done.size()).put("resultList", list));
    }
    private static List<Round> finishedRounds(String sessionId) throws Exception {
        List<Round> rounds = SESSIONS.get(sessionId);
        if (rounds == null) throw new AppServer.Failure("FAIL_BIZ_SESSION_NOT_FOUND", "会话不存在");
        List<Round> done = new ArrayList<>();
        synchronized (rounds) {
            for (Round x : rounds) if (x.finished()) done.add(x);
        }
        return done;
    }

    /** The ids of a session's finished rounds, for "select all" when sharing. */
    static JSONObject shareAll(JSONObject r) throws Exception {
        requireSession();
        JSONArray ids = new JSONArray();
        for (Round x : finishedRounds(r.optString("sessionId"))) ids.put(x.messageId);
        return new JSONObject().put("sessionId", r.optString("sessionId")).put("messageIds", ids);
    }

    /** The asked rounds of a session in full, for a long screenshot. */
    static JSONObject shareSelect(JSONObject r) throws Exception {
        requireSession();
        List<String> ids = ServerData.strings(r, "messageIds");
        JSONArray list = new JSONArray();
        for (Round x : finishedRounds(r.optString("sessionId"))) {
            if (ids.contains(x.messageId)) {
                list.put(new JSONObject().put("messageId", x.messageId).put("qaTime", x.time).put("query", x.query)
                        .put("answer", x.out().toString()));
            }
        }
        return new JSONObject().put("sessionId", r.optString("sessionId")).put("resultList", list);
    }

    /** A share link for the chosen rounds: a share id and its sign, kept so the link can be opened later. */
    static JSONObject shareInfo(JSONObject r) throws Exception {
        requireSession();
        JSONObject params = new JSONObject(r.optString("params", "{}"));
        String sessionId = params.optString("sessionId");
        if (sessionId.isEmpty()) return sharePage(r.optString("scene"), params);
        List<String> ids = ServerData.strings(params, "messageIds");
        if (ids.isEmpty()) for (Round x : finishedRounds(sessionId)) ids.add(x.messageId);
        String shareId = "sh-" + IDS.incrementAndGet();
        String sign = Integer.toHexString((shareId + sessionId + ids).hashCode());
        SHARES.put(shareId, new JSONObject().put("sign", sign).put("sessionId", sessionId).put("messageIds", new JSONArray(ids)));
        String title = params.optString("title", params.optString("keyword"));
        String path = "/main/qa?shareId=" + shareId + "&sign=" + sign;
        return new JSONObject().put("title", title).put("desc", "来自AI问答的" + ids.size() + "轮对话")
                .put("url", "https://share.example" + path).put("originUrl", path).put("shareId", shareId)
                .put("scene", r.optString("scene")).put("copyText", title + " https://share.example" + path)
                .put("timestamp", System.currentTimeMillis());
    }

    /** A page's share (an answer, search results, a document: no chat session): a link to the page as the caller names it. */
    private static JSONObject sharePage(String scene, JSONObject params) throws Exception {
        String shareId = "sh-" + IDS.incrementAndGet();
        SHARES.put(shareId, new JSONObject().put("scene", scene).put("params", params));
        String title = params.optString("title", params.optString("keyword", params.optString("docId")));
        String url = "https://share.example/s/" + shareId;
        return new JSONObject().put("title", title).put("desc", params.optString("aiSummary")).put("url", url)
                .put("shareId", shareId).put("scene", scene).put("copyText", title + " " + url)
                .put("timestamp", System.currentTimeMillis());
    }

    /** Opening a share link: the shared rounds are copied into a new session of this user. */
    static JSONObject shareCopy(JSONObject r) throws Exception {
        requireSession();
        JSONObject share = SHARES.get(r.optString("shareId"));
        if (share == null || !share.optString("sign").equals(r.optString("sign"))) {
            throw new AppServer.Failure("FAIL_BIZ_SHARE_INVALID", "分享链接已失效");
        }
        List<String> ids = ServerData.strings(share, "messageIds");
        String sessionId = "s-" + IDS.incrementAndGet();
        List<Round> copy = new ArrayList<>();
        for (Round x : finishedRounds(share.optString("sessionId"))) {
            if (!ids.contains(x.messageId)) continue;
            Round c = new Round(sessionId, "m-" + IDS.incrementAndGet(), x.query, x.sentences, x.docs);
            c.shown = x.sentences.size();
            copy.add(c);
            ROUNDS.put(c.messageId, c);
        }
        SESSIONS.put(sessionId, copy);
        return new JSONObject().put("result", sessionId);
    }

    /** Copy text of an answer: the answer without its citation marks. */
    static JSONObject format(JSONObject r) throws Exception {
        Round round = ROUNDS.get(r.optString("messageId"));
        String text = r.optString("originSearchSummary");
        if (text.isEmpty() && round != null) text = round.text();
        return new JSONObject().put("outputContent", text.replaceAll("\\[\\d+(?::\\d+)?(?:,\\d+(?::\\d+)?)*\\]", ""));
    }
}
