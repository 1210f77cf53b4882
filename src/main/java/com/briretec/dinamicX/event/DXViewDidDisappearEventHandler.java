/*
 * Defines the view-disappear event id and a handler whose handleEvent ignores every argument, so
 * these events cause no tracking or view change.
 */
package com.briretec.dinamicX.event;

import com.taobao.android.dinamicx.DXAbsEventHandler;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

public class DXViewDidDisappearEventHandler extends DXAbsEventHandler {

    /**
     * 视图隐藏事件
     * view did disappear event
     */
    public static final long DX_EVENT_VIEWDIDDISAPPEAR = -544878509888323979L;

    @Override
    public void prepareBindEventWithArgs(Object[] args, DXRuntimeContext context) {
        super.prepareBindEventWithArgs(args, context);
    }

    @Override
    public void handleEvent(DXEvent dxEvent, Object[] args, DXRuntimeContext dxRuntimeContext) {
    }

}
