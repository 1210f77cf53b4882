/*
 * Drives a card-scene request through DXMtopUtil with MtopImpl installed as the manager's request
 * implementation, and checks a scene that loads and a scene that does not exist. The ask helper
 * adds each callback outcome to one shared list in arrival order: a JSONObject on success or the
 * error string on failure. The test therefore reads the first answer at index 0 and the second at
 * index 1.
 */
package com.briretec.dinamicX;

import static org.junit.Assert.assertEquals;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.api.mtop.IMtop;
import com.briretec.dinamicX.api.mtop.IMtopCallback;
import com.briretec.dinamicX.utils.DXMtopUtil;
import com.briretec.dinamicX.wrapper.impl.MtopImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MtopImplTest {
    /**
     * Entries are never removed, so indexes count answers across every ask call in the test.
     */
    private final List<Object> answers = new ArrayList<>();

    private void ask(String api, Map<String, String> params) {
        IMtop.RequestData request = new IMtop.RequestData();
        request.api = api;
        request.version = "1.0";
        request.inDatas = params;
        DXMtopUtil.startRequest(request, new IMtopCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                answers.add(data);
            }

            @Override
            public void onError(String error) {
                answers.add(error);
            }
        });
        int before = answers.size();
        DxTestSupport.await(() -> answers.size() > before);
    }

    @Test
    public void aCardsApiGoesThroughTheAppsRequestPathAndAnswersOrFails() {
        AlihDinamicXManager.getInstance().setMtopImpl(new MtopImpl());
        Map<String, String> params = new HashMap<>();
        params.put("sceneType", "ah_mine_page");
        params.put("pageNo", "2");
        params.put("extensions", "{\"pageSize\":\"10\"}");
        ask("mtop.briretec.mobile.app.card.getSceneData", params);
        // With pageNo 2 and pageSize 10, the first card expected is item 11, that is (2 − 1) × 10
        // + 1.
        JSONArray cards = ((JSONObject) answers.get(0)).getJSONObject("result").getJSONArray("dataList");
        assertEquals(10, cards.size());
        assertEquals("我的服务 11", cards.getJSONObject(0).getString("title"));

        // Only sceneType changes, so the same map, still holding the page number and extensions,
        // is sent again and the error text names the scene.
        params.put("sceneType", "no_such_scene");
        ask("mtop.briretec.mobile.app.card.getSceneData", params);
        assertEquals("场景不存在: no_such_scene", answers.get(1));
    }
}
