/*
 * Declares an event id for a click handler whose handleEvent is empty, so firing it has no effect;
 * bind preparation only defers to the base class.
 */
package com.briretec.dinamicX.event;

import com.taobao.android.dinamicx.DXAbsEventHandler;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

public class DXClickJumptToOtherPageEventHandler extends DXAbsEventHandler {
    public static final long DX_EVENT_CLICKJUMPTTOOTHERPAGE = 8784371661115802733L;

    @Override
    public void handleEvent(DXEvent event, Object[] objects, DXRuntimeContext runtimeContext) {
    }

    @Override
    public void prepareBindEventWithArgs(Object[] args, DXRuntimeContext context) {
        super.prepareBindEventWithArgs(args, context);

    }
}
