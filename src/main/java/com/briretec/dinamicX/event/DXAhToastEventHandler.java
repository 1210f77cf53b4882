/*
 * Handles the toast event: the first argument's text is the message, and a second argument whose
 * text is "1" selects duration 1, while anything else leaves 0.
 */
package com.briretec.dinamicX.event;

import android.text.TextUtils;

import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.AHDxToastUtil;
import com.taobao.android.dinamicx.DXAbsEventHandler;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

public class DXAhToastEventHandler extends DXAbsEventHandler
{
    private static final String TAG = "ahToast";

    /**
     * Same value as AhToastAbility.AHTOAST.
     */
    public static final long DX_EVENT_AHTOAST = 4655236275558302043L;

    @Override
    public void handleEvent(DXEvent event, Object[] objects, DXRuntimeContext runtimeContext)
    {
        if (objects == null || objects.length == 0)
        {
            return;
        }

        // toString is called on the first argument, so that element must be non-null.
        String msg = objects[0].toString();
        int duration = 0;
        // An exception while reading the second argument, such as from a null element, is logged
        // and leaves duration at 0, so the toast is still shown.
        try
        {
            if (objects.length > 1 && TextUtils.equals(objects[1].toString(), "1"))
            {
                duration = 1;
            }
        }
        catch (Exception e)
        {
            AHDxLog.e(TAG, e.getMessage());
        }
        AHDxToastUtil.show(msg, duration);
    }

    @Override
    public void prepareBindEventWithArgs(Object[] args, DXRuntimeContext context)
    {
        super.prepareBindEventWithArgs(args, context);

    }
}
