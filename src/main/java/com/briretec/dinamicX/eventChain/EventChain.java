/*
 * Executes a chain of atom events. start runs the main entity with no previous result. handleEvent
 * finds the builder for the entity's type in AHAtomEventCenter, builds a new event and rewrites
 * the entity's params from the previous result. It then hands the event a callback whose onFinish
 * calls handleNext. handleNext resolves each "$(identifier)" in next against eventHandlerMap and
 * runs that step with the finishing step's data, on the main thread. eventContext, main and
 * eventHandlerMap are package fields that must be set before start is called.
 */
package com.briretec.dinamicX.eventChain;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.eventChain.api.IAHAtomEvent;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventBuilder;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventCallback;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventChain;
import com.briretec.dinamicX.expression.parser.AhDXExpressionParser;
import com.briretec.dinamicX.utils.AHDxLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 事件链
 */
public class EventChain implements IAHAtomEventChain {

    private static final String TAG = "EventChain";
    AhEventContext eventContext;
    AHAtomEventEntity main;  // 主事件
    Map<String, AHAtomEventEntity> eventHandlerMap;  // 独立事件集合

    /**
     * Bound to the main looper so follow-up steps started from a callback on another thread are
     * queued onto the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 根据上一个事件的结果替换参数中的表达式，返回新的事件
     */
    private AHAtomEventEntity convertJson(AHAtomEventEntity ahAtomEventEntity, JSONObject lastResult) {
        // Without params or raw JSON, the entity is returned as is and no @lastResult expression
        // is applied.
        if (ahAtomEventEntity == null || ahAtomEventEntity.params == null
                || ahAtomEventEntity.rawJson == null || ahAtomEventEntity.params.size() <= 0
                || ahAtomEventEntity.rawJson.size() <= 0) {
            return ahAtomEventEntity;
        }

        // The raw JSON is copied through a serialize-and-parse round trip, so the entity stored in
        // eventHandlerMap keeps its original expressions; a step reached twice substitutes from
        // the unmodified template each time.
        JSONObject rawJson = JSON.parseObject(ahAtomEventEntity.rawJson.toJSONString());
        // 处理参数
        convertJson(rawJson.getJSONObject("params"), lastResult, 0);
        // The typed entity is rebuilt from the rewritten copy so its params field holds
        // substituted values, and that copy becomes its rawJson.
        AHAtomEventEntity ahAtomEventEntity1 = JSON.parseObject(rawJson.toJSONString(), AHAtomEventEntity.class);
        ahAtomEventEntity1.rawJson = rawJson;
        return ahAtomEventEntity1;
    }

    /**
     * 事件处理
     */
    public final void handleEvent(final AHAtomEventEntity atomEventEntity, final JSONObject lastResult) {
        if (atomEventEntity == null) {
            return;
        }
        IAHAtomEventBuilder builder = AHAtomEventCenter.atomEventBuilderMap.get(atomEventEntity.type);
        // An unknown type stops this branch: the step's next references are never followed.
        if (builder == null) {
            AHDxLog.e(TAG, "atom event not found:" + atomEventEntity.type);
            return;
        }

        // A new event instance is built for every step, so event objects are not shared between
        // steps or chains.
        IAHAtomEvent event = builder.build();
        if (event == null) { return; }

        // 更新参数
        AHAtomEventEntity ahAtomEventEntityTemp = convertJson(atomEventEntity, lastResult);

        event.handle(eventContext, ahAtomEventEntityTemp, lastResult, new IAHAtomEventCallback() {
            @Override
            public void onFinish(JSONObject data, JSONArray next) {
                handleNext(data, next);
            }
        });


    }

    @Override
    public void handleNext(JSONObject data, JSONArray next) {
        // An empty or missing next list ends this branch of the chain.
        if (next == null || next.size() <= 0) { return; }

        for (int i = 0; i < next.size(); i++) {
            String item = (String) next.get(i);

            // $(name)

            if (item.startsWith("$(") && item.endsWith(")")) {

                // For example "$(showToast)" yields the identifier "showToast".
                String identifier = item.substring(2, item.length() - 1);
                final AHAtomEventEntity nextEventEntity = eventHandlerMap.get(identifier);
                // An unknown identifier skips just this item; the remaining next items still run.
                if (nextEventEntity == null) { continue; }

                final JSONObject lastResult = data;

                // On the main thread the follow-up runs at once, inside the finishing step's
                // callback; elsewhere it is posted and runs later on the main thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    handleEvent(nextEventEntity, lastResult);
                } else {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleEvent(nextEventEntity, lastResult);
                        }
                    });
                }
            }
        }
    }

    public void start() {
        handleEvent(main, null);
    }

    private static final String EXP_PREFIX = "@lastResult{";

    /**
     * Depth 0 is the params object and depth 1 is its "data" object, so a string in
     * params.data.inner is never evaluated.
     */
    private static final int MAX_JSON_RECURSIVE_DEPTH = 2;

    public void convertJson(Object data, JSONObject lastResult, int depth) {
        if (data == null) { return; }

        if (depth >= MAX_JSON_RECURSIVE_DEPTH) { return; }

        if (data instanceof JSONObject) {
            JSONObject dataJSONObject = (JSONObject) data;
            Set<Map.Entry<String, Object>> entrys = dataJSONObject.entrySet();
            Iterator<Map.Entry<String, Object>> it = entrys.iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> item = it.next();
                String key = item.getKey();
                Object value = item.getValue();
                // Nested objects are entered only under the key "data"; other nested objects are
                // left unchanged.
                if (value instanceof JSONObject) {
                    if ("data".equals(key)) {
                        convertJson(value, lastResult, depth+1);
                    }
                } else if (value instanceof JSONArray) {
                    // 数组字段不处理
                } else if (value instanceof String){
                    String valueStr = (String)value;
                    if (valueStr.startsWith(EXP_PREFIX) && valueStr.endsWith("}")) {
                        int start = EXP_PREFIX.length();
                        Object result = AhDXExpressionParser.parser(lastResult, valueStr.substring(start, valueStr.length() - 1));
                        if (result == null) { // 结果为空，表达式不适用，删除该字段
                            // Removal goes through the iterator so the entry set can be changed
                            // while it is being traversed.
                            it.remove();
                            continue;
                        }
                        // This replaces the value of a key that already exists, so the map's
                        // structure and the ongoing iteration are unaffected.
                        dataJSONObject.put(key, result);
                    }
                }
            }
        } else if (data instanceof JSONArray) {
            // Each element is converted one level deeper, so with depth 0 an array's objects are
            // processed but their "data" objects are not.
            JSONArray dataJSONArray = (JSONArray) data;
            for (int i = 0; i < dataJSONArray.size(); i++) {
                convertJson(dataJSONArray.get(i), lastResult, depth+1);
            }
        }
    }
}
