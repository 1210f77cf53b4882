// Stand-in for the app's server (outside): the APIs that the start and the home screen call first
// (user info check, config list, remind with the home logo's campaign image, model list, A/B config, experiment
// buckets, SSE user token, splash ad, the home info-flow entry's department feed).
package com.briretec.server;

import com.taobao.login4android.Login;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class StartApis {
    private static final String PREFIX = "mtop.briretec.doctor.llm.";
    private static final String CAMPAIGN_BUCKET = "briretec-campaign";

    private StartApis() {
    }

    static void register() {
        AppServer.register(PREFIX + "platform.user.info.check", StartApis::userInfo);
        AppServer.register(PREFIX + "config.list", StartApis::configList);
        AppServer.register(PREFIX + "remind.get", StartApis::remind);
        AppServer.register(PREFIX + "model.list", StartApis::modelList);
        AppServer.register(PREFIX + "ab", StartApis::abConfig);
        AppServer.register(PREFIX + "experiment.bucket", StartApis::experimentBucket);
        AppServer.register(PREFIX + "user.token", StartApis::userToken);
        // the splash ad: this stand-in serves no ad
        AppServer.register(PREFIX + "splash.promo", request -> new JSONObject());
        AppServer.register(PREFIX + "feed.depart.time.query", StartApis::departFeed);
    }

    /**
     * The signed-in local user as it stands now, with the membership block computed from its paid state; a
     * request without a session is refused as the gateway does.
     */
    static JSONObject userInfo(JSONObject request) throws Exception {
        if (Login.getSid() == null) {
            throw new AppServer.Failure("FAIL_SYS_SESSION_EXPIRED", "Session过期");
        }
        JSONObject user = ServerData.user();
        synchronized (user) {
            JSONObject out = new JSONObject(user.toString());
            boolean vip = user.optBoolean("isVip");
            out.put("memberModule", new JSONObject()
                    .put("title", vip ? "会员" : "开通会员")
                    .put("content", vip ? "会员有效期至 " + user.optString("endDate") : "未开通会员")
                    .put("actionText", vip ? "查看权益" : "去开通")
                    .put("status", vip ? "PAID" : "UNPAID"));
            return out;
        }
    }

    /** One {configKey, configVal} per requested key that the server has; the value goes as text. */
    static JSONObject configList(JSONObject request) throws Exception {
        JSONObject configs = ServerData.get().getJSONObject("configs");
        JSONArray result = new JSONArray();
        for (String key : ServerData.strings(request, "key")) {
            Object v = configs.opt(key);
            if (v != null) result.put(new JSONObject().put("configKey", key).put("configVal", String.valueOf(v)));
        }
        return new JSONObject().put("result", result);
    }

    /** One item per requested remind type, its shouldRemind computed from the user's state. */
    static JSONObject remind(JSONObject request) throws Exception {
        JSONObject reminds = ServerData.get().getJSONObject("reminds");
        JSONObject user = ServerData.user();
        boolean vip = user.optBoolean("isVip");
        JSONArray result = new JSONArray();
        for (String type : ServerData.strings(request, "remindType")) {
            JSONObject base = reminds.optJSONObject(type);
            if (base == null) continue;
            JSONObject item = new JSONObject(base.toString()).put("remindType", type);
            boolean should;
            switch (type) {
                case "SEND_VIP_BY_AUTH_REMIND":
                    should = !vip && user.optInt("authState") != 2;
                    break;
                case "BENEFIT_QUESTION_MASH_REMIND":
                case "QUESTION_MASH_REMIND":
                    should = !vip && user.optInt("qaUsedThisMonth") >= user.optInt("qaFreePerMonth");
                    break;
                case "JOURNAL_HERO_IMAGE":
                    // the home logo's campaign image: the data names it in the file store, which hands it out
                    JSONObject app = item.has("attribute") ? item.getJSONObject("attribute").optJSONObject("app") : null;
                    should = app != null;
                    if (should) app.put("url", campaignImage(app.getString("url")));
                    break;
                case "EVERYONE_ASKING_MODULE":
                    should = true;
                    item.put("attribute", new JSONObject().put("config_question", askingQuestions().toString()));
                    break;
                default:
                    should = false;
            }
            result.put(item.put("shouldRemind", should));
        }
        return new JSONObject().put("result", result);
    }

    /** The link of a campaign image in the file store, made once as a plain placeholder picture (one solid colour). */
    private static String campaignImage(String name) throws Exception {
        if (FileStore.get(CAMPAIGN_BUCKET, name) == null) {
            BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 120; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, 0x2E7D32);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            FileStore.put(CAMPAIGN_BUCKET, name, png.toByteArray());
        }
        return FileStore.url(CAMPAIGN_BUCKET, name);
    }

    /**
     * What the user's departments have new since queryTime: the newest document on a disease of those departments
     * (joined by keyword) published after it, with a picture from the file store and its reader as the link; with
     * none, no feed (an answer without data).
     */
    static JSONObject departFeed(JSONObject request) throws Exception {
        long since = request.optLong("queryTime");
        // the field is named a 10-digit (seconds) time, while the app's first ask sends milliseconds: take both
        if (since < 100_000_000_000L) since *= 1000;
        JSONObject user = ServerData.user();
        Set<String> departs = new HashSet<>(List.of(user.optString("firstStDepartName"), user.optString("secondStDepartName")));
        Set<String> keywords = new HashSet<>();
        JSONArray diseases = ServerData.table("diseases");
        for (int i = 0; i < diseases.length(); i++) {
            JSONObject d = diseases.getJSONObject(i);
            if (departs.contains(d.optString("department"))) keywords.addAll(ServerData.strings(d, "keywords"));
        }
        JSONObject newest = null;
        JSONArray docs = ServerData.table("documents");
        for (int i = 0; i < docs.length(); i++) {
            JSONObject doc = docs.getJSONObject(i);
            long published = LocalDate.parse(doc.getString("publishDate")).atStartOfDay(ZoneId.of("Asia/Shanghai"))
                    .toInstant().toEpochMilli();
            Set<String> topics = new HashSet<>(ServerData.strings(doc, "keywords"));
            topics.retainAll(keywords);
            if (published > since && !topics.isEmpty()) {
                newest = doc;
                since = published;
            }
        }
        if (newest == null) return new JSONObject();
        String docId = newest.getString("docId");
        return new JSONObject().put("showNew", true).put("updateFlag", true)
                .put("showName", campaignImage("feed_" + docId + ".png"))
                .put("path", new JSONObject().put("andriod",
                        "alidoctor://page.alidoctor/article/read?docId=" + docId + "&type=" + newest.optString("docType")));
    }

    /** Questions others ask, made from the diseases and drugs of the data set. */
    private static JSONArray askingQuestions() throws Exception {
        JSONArray out = new JSONArray();
        JSONArray diseases = ServerData.table("diseases");
        for (int i = 0; i < diseases.length(); i++) out.put(diseases.getJSONObject(i).getString("name") + "的诊断标准是什么？");
        JSONArray drugs = ServerData.table("drugs");
        for (int i = 0; i < drugs.length(); i++) out.put(drugs.getJSONObject(i).getString("name") + "的用法用量？");
        return out;
    }

    /** The models, the user's chosen one (or the first) marked default. */
    static JSONObject modelList(JSONObject request) throws Exception {
        JSONArray models = ServerData.table("models");
        JSONObject settings = ServerData.user().optJSONObject("settings");
        String chosen = settings == null ? "" : settings.optString("model");
        boolean any = false;
        for (int i = 0; i < models.length(); i++) any |= models.getJSONObject(i).optString("code").equals(chosen);
        JSONArray result = new JSONArray();
        for (int i = 0; i < models.length(); i++) {
            JSONObject m = new JSONObject(models.getJSONObject(i).toString());
            result.put(m.put("default", any ? m.optString("code").equals(chosen) : i == 0));
        }
        return new JSONObject().put("result", result);
    }

    /** The A/B values of the requested keys (all keys when none is named), as a flat map. */
    static JSONObject abConfig(JSONObject request) throws Exception {
        JSONObject ab = ServerData.get().getJSONObject("ab");
        List<String> keys = ServerData.strings(request, "keys");
        JSONObject out = new JSONObject();
        for (Iterator<String> it = ab.keys(); it.hasNext(); ) {
            String k = it.next();
            if (keys.isEmpty() || keys.contains(k)) out.put(k, ab.get(k));
        }
        return out;
    }

    /** The page's experiments, each user put in one group by a stable hash of user and experiment. */
    static JSONObject experimentBucket(JSONObject request) throws Exception {
        String pageId = request.optString("pageId");
        JSONArray defs = ServerData.get().getJSONObject("experiments").optJSONArray(pageId);
        String userId = ServerData.user().optString("userId");
        JSONArray experiments = new JSONArray();
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject def = defs.getJSONObject(i);
            JSONArray groups = def.getJSONArray("groups");
            int bucket = Math.floorMod((userId + "/" + def.getString("experimentId")).hashCode(), groups.length());
            experiments.put(new JSONObject().put("experimentId", def.getString("experimentId"))
                    .put("bucketId", String.valueOf(bucket)).put("groupName", groups.getString(bucket))
                    .put("layer", def.optString("layer")));
        }
        JSONArray pageNames = ServerData.get().getJSONObject("pageNames").optJSONArray(pageId);
        return new JSONObject().put("pageId", pageId).put("experiments", experiments)
                .put("pageNames", pageNames == null ? new JSONArray() : pageNames);
    }

    /** A fresh access token for the streaming services, remembered as the user's current one. */
    static JSONObject userToken(JSONObject request) throws Exception {
        String token = "local-" + UUID.randomUUID();
        ServerData.user().put("sseToken", token);
        return new JSONObject().put("result", token);
    }
}
