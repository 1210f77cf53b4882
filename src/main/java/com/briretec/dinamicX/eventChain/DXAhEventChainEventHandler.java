/*
 * Runs an atom event chain bound to a DinamicX event, where each argument is a JSON string
 * describing one step. Steps are parsed into entities that also keep their raw JSON, and are
 * indexed by identifier. The first step with an identifier becomes the entry of a new EventChain.
 * That chain gets an event context carrying the Android context, native view and runtime context.
 * In debug mode each string is test-parsed first, so malformed JSON produces a log and a toast.
 */
package com.briretec.dinamicX.eventChain;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.briretec.dinamicX.AhDxManagerInternal;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.AHDxToastUtil;
import com.taobao.android.dinamicx.DXAbsEventHandler;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.log.DXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DXAhEventChainEventHandler extends DXAbsEventHandler {

    private static final String TAG = "DXAhEventChainEventHandler";
    /**
     * 原子事件链
     * atomic event chain
     */
    public static final long DX_EVENT_AHEVENTCHAIN = 3067163373520459450L;

    /**
     * The trial parse only reports a failure through the log and a toast; the strings are parsed
     * again for real in handleEvent either way.
     */
    private void checkJsonInDebug(String actionStr) {
        if (AhDxManagerInternal.getInstance().isDebug()) {
            try {
                JSON.parseObject(actionStr, AHAtomEventEntity.class);
            } catch (Exception e) {
                AHDxLog.e(TAG, "事件链解析失败");
                e.printStackTrace();
                AHDxToastUtil.show("事件链解析失败！");
            }
        }
    }

    @Override
    public void handleEvent(DXEvent dxevent, Object[] objects, DXRuntimeContext dxRuntimeContext) {

        // Only the first argument is checked for emptiness; later arguments go straight to
        // parsing.
        if (objects == null || objects.length == 0  || TextUtils.isEmpty(objects[0].toString())) {
            DXLog.e(TAG, "dx evnetchain handle error : Missing the necessary parameters（args）");
            return;
        }

        // 解析json
        List<AHAtomEventEntity> mainEventList = new ArrayList<>();
        // With duplicate identifiers, the map keeps the last step while mainEventList keeps both
        // in order; the entry is then the first one, but "$(id)" references resolve to the later
        // one.
        Map<String, AHAtomEventEntity> eventList = new HashMap<>();
        for (int i = 0; i < objects.length; i++) {
            checkJsonInDebug((String) objects[i]);
            AHAtomEventEntity entity = JSON.parseObject((String) objects[i], AHAtomEventEntity.class);
            // A second, untyped parse keeps every field, including ones AHAtomEventEntity does not
            // declare; EventChain rewrites expressions in this copy.
            entity.rawJson = JSON.parseObject((String) objects[i]);

            // A step without an identifier is dropped completely: it can be neither the entry nor
            // the target of a "$(...)" reference.
            if (!TextUtils.isEmpty(entity.identifier)) {
                eventList.put(entity.identifier, entity);
                mainEventList.add(entity);
            }
        }

        if (mainEventList.isEmpty()) {
            DXLog.e(TAG, "dx evnetchain handle error : no event with identifier");
            return;
        }

        EventChain chain = new EventChain();
        chain.eventHandlerMap = eventList;
        // The entry is the first event that has an identifier, not necessarily objects[0]. If no
        // event has one, the chain is not run.
        chain.main = mainEventList.get(0);  // 默认使用第一个事件做为入口

        // 设置eventContext
        AhEventContext eventContext = new AhEventContext();
        // With a null runtime context the event context is still created, but its context, view
        // and runtime fields stay unset.
        if (dxRuntimeContext != null) {
            eventContext.setContext(dxRuntimeContext.getContext());
            eventContext.setRenderView(dxRuntimeContext.getNativeView());
            eventContext.setDxRuntimeContext(dxRuntimeContext);
        }
        chain.eventContext = eventContext;

        // The entry step starts synchronously on the thread that delivered the DinamicX event.
        chain.start();

    }

    @Override
    public void prepareBindEventWithArgs(Object[] args, DXRuntimeContext context) {
        super.prepareBindEventWithArgs(args, context);
    }
}
