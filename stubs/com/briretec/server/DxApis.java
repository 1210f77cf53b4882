// Part of the app-server stand-in (outside, not reachable here): the server-driven card APIs. Scenes are a
// small data set of cards (template name, version, URL and the card's own fields); each answer is computed
// from the request: templates of the asked scenes, and one page of a scene's cards.
package com.briretec.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class DxApis {
    static final String TEMPLATE_HOST = "https://dx-templates.example/";

    /** sceneType -> {title, cards: [{name, version, fields...}]} */
    private static final Map<String, JSONObject> SCENES = new LinkedHashMap<>();

    private DxApis() {
    }

    private static void scene(String sceneType, String title, String template, int version, int cards) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= cards; i++) {
            list.put(new JSONObject().put("name", template).put("version", version).put("title", title + " " + i));
        }
        SCENES.put(sceneType, new JSONObject().put("title", title).put("cards", list));
    }

    static void register() {
        try {
            scene("ah_aic_vip_dialog", "会员权益", "ah_aic_vip_dialog", 3, 1);
            scene("ah_aic_auth_remind", "认证提醒", "ah_aic_auth_remind", 2, 1);
            scene("ah_mine_page", "我的服务", "ah_mine_service_card", 5, 25);
            scene("ah_empty_scene", "空场景", "ah_mine_service_card", 5, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppServer.register("mtop.briretec.mobile.app.card.getSceneTemplateList", DxApis::templateList);
        AppServer.register("mtop.briretec.mobile.app.card.getSceneData", DxApis::sceneData);
        AppServer.register("mtop.briretec.mobile.app.card.getCommonData", DxApis::sceneData);
        AppServer.register("mtop.briretec.mobile.app.card.getDataSourceData", DxApis::dataSource);
    }

    /**
     * What a scene asks the app to do (dxActionType dialog, toast, route or event) and its first item:
     * the scene's first card for a dialog; a scene without cards has nothing to do.
     */
    static JSONObject dataSource(JSONObject request) throws Exception {
        String sceneType = request.optString("sceneType");
        JSONObject scene = SCENES.get(sceneType);
        if (scene == null) {
            throw new AppServer.Failure("SCENE_NOT_FOUND", "场景不存在: " + sceneType);
        }
        JSONArray cards = scene.getJSONArray("cards");
        JSONObject config = new JSONObject();
        JSONArray dataList = new JSONArray();
        if (cards.length() > 0) {
            JSONObject card = cards.getJSONObject(0);
            boolean dialog = sceneType.endsWith("_dialog");
            config.put("dxActionType", dialog ? "dialog" : "toast");
            if (dialog) {
                config.put("dialogType", "DX").put("sceneType", sceneType);
            }
            dataList.put(new JSONObject().put("dataId", sceneType + "_1").put("templateInfo", templateInfo(card))
                    .put("itemData", new JSONObject().put("content", card.getString("title"))));
        }
        return new JSONObject().put("result", new JSONObject()
                .put("global", new JSONObject().put("config", config)).put("dataList", dataList));
    }

    private static JSONObject templateInfo(JSONObject card) throws Exception {
        String name = card.getString("name");
        int version = card.getInt("version");
        return new JSONObject().put("name", name).put("version", String.valueOf(version))
                .put("url", TEMPLATE_HOST + name + "/" + version + ".zip");
    }

    /** The templates of each asked scene ("sceneTypes": [{"sceneType": ...}]). */
    static JSONObject templateList(JSONObject request) throws Exception {
        JSONArray asked = new JSONArray(request.optString("sceneTypes", "[]"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            String sceneType = asked.getJSONObject(i).optString("sceneType");
            JSONObject scene = SCENES.get(sceneType);
            if (scene == null) {
                continue;
            }
            JSONArray templates = new JSONArray();
            JSONArray cards = scene.getJSONArray("cards");
            for (int c = 0; c < cards.length() && templates.length() == 0; c++) {
                templates.put(templateInfo(cards.getJSONObject(c)));
            }
            result.put(new JSONObject().put("sceneType", sceneType).put("templateList", templates));
        }
        return new JSONObject().put("result", result);
    }

    /**
     * One page of a scene's cards: pageNo from the request, pageSize from its extensions (20 if absent).
     * Page scenes ("..._page") ask the app to cache them.
     */
    static JSONObject sceneData(JSONObject request) throws Exception {
        String sceneType = request.optString("sceneType");
        JSONObject scene = SCENES.get(sceneType);
        if (scene == null) {
            throw new AppServer.Failure("SCENE_NOT_FOUND", "场景不存在: " + sceneType);
        }
        JSONObject extensions = new JSONObject(request.optString("extensions", "{}"));
        int pageNo = Math.max(1, Integer.parseInt(request.optString("pageNo", extensions.optString("pageNo", "1"))));
        int pageSize = Integer.parseInt(extensions.optString("pageSize", "20"));
        JSONArray cards = scene.getJSONArray("cards");
        JSONArray dataList = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(cards.length(), pageNo * pageSize); i++) {
            JSONObject card = cards.getJSONObject(i);
            dataList.put(new JSONObject().put("dataId", sceneType + "_" + (i + 1)).put("renderType", "1")
                    .put("templateInfo", templateInfo(card)).put("title", card.getString("title")));
        }
        boolean hasMore = pageNo * pageSize < cards.length();
        JSONObject global = new JSONObject()
                .put("containerInfo", new JSONObject().put("type", "list").put("title", scene.getString("title")))
                .put("config", new JSONObject().put("enableLoadMore", String.valueOf(hasMore))
                        .put("enablePullToRefresh", "true").put("pageSize", String.valueOf(pageSize))
                        .put("useCache", String.valueOf(sceneType.endsWith("_page"))));
        return new JSONObject().put("result", new JSONObject().put("global", global).put("dataList", dataList)
                .put("protocol", new JSONObject().put("name", "ahdxc").put("version", "1.0")));
    }
}
