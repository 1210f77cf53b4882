/*
 * Handles the custom DinamicX event. The first argument is taken as a handler name, and the
 * remaining arguments go to AlihDinamicXManager twice: once to the older handler with the native
 * view, and once to the V2 handler with the event and runtime context.
 */
package com.briretec.dinamicX.event;

import android.text.TextUtils;

import com.briretec.dinamicX.AlihDinamicXManager;
import com.taobao.android.dinamicx.DXAbsEventHandler;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

public class DXAhCustomEventEventHandler extends DXAbsEventHandler {
    private static final String TAG = "DXAhCustomEventEventHandler";
    public static final long DX_EVENT_AHCUSTOMEVENT = -1132136736341296557L;

    @Override
    public void handleEvent(DXEvent event, Object[] objects, DXRuntimeContext runtimeContext) {
        // Without arguments or a runtime context, nothing is dispatched.
        if(objects != null && objects.length > 0) {
            if(runtimeContext != null) {
                // The first argument is cast to String to serve as the handler name.
                String handleName = (String) objects[0];
                if(TextUtils.isEmpty(handleName)) {
                    return;
                }
                Object[] args = null;
                // Strips the name, so for ["open", 1, "x"] args becomes [1, "x"]; with only the
                // name, args stays null rather than empty.
                if(objects.length > 1) {
                    args = new Object[objects.length - 1];
                    System.arraycopy(objects, 1, args, 0, objects.length - 1);
                }
                // 兼容老的事件
                AlihDinamicXManager.getInstance().handleCustomEvent(handleName, args, runtimeContext.getNativeView());
                // 新的事件
                AlihDinamicXManager.getInstance().handleCustomEventV2(handleName, event, args, runtimeContext);

            }
        }
    }

    @Override
    public void prepareBindEventWithArgs(Object[] args, DXRuntimeContext context) {
        super.prepareBindEventWithArgs(args, context);

    }
}
