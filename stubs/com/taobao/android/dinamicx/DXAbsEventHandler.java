// Stand-in for DinamicX's event-handler base (outside SDK).
package com.taobao.android.dinamicx;

import com.taobao.android.dinamicx.expression.event.DXEvent;

public abstract class DXAbsEventHandler implements IDXEventHandler {
    @Override
    public void handleEvent(DXEvent event, Object[] args, DXRuntimeContext runtimeContext) {
    }

    @Override
    public void prepareBindEventWithArgs(Object[] args, DXRuntimeContext runtimeContext) {
    }
}
