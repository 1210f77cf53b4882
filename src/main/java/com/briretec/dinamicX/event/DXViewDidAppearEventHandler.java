/*
 * Handles a view-appear event from a DinamicX view by setting up exposure tracking and,
 * optionally, child clipping on the rendered native view. The first argument is a parameter string
 * parsed into key/value pairs. When it has an "spm" entry, the view is bound for exposure through
 * DXUserTrackUtil with the remaining pairs. The optional second argument is a command string, and
 * only its clipsToBounds key is acted on. Any exception raised while handling, such as a
 * non-String argument failing its cast, is caught and printed, so the event never propagates an
 * error.
 */
package com.briretec.dinamicX.event;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.DXUserTrackUtil;
import com.taobao.android.dinamicx.DXAbsEventHandler;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

import java.util.Map;

public class DXViewDidAppearEventHandler extends DXAbsEventHandler {

    /**
     * 视图展示事件
     * view did appear event
     */
    public static final long DX_EVENT_VIEWDIDAPPEAR = 6543892535091917106L;

    private static final String KEY_CLIPSTOBOUNDS = "clipsToBounds";

    private View getNativeView(DXRuntimeContext dxRuntimeContext) {

        if (dxRuntimeContext == null) {
            return null;
        }

        return dxRuntimeContext.getNativeView();
    }

    /**
     * 处理控制指令
     * 只处理clipsToBounds
     * processing command
     */
    private void processCmd(DXRuntimeContext dxRuntimeContext, String cmd) {

        Map<String,String> cmdMap = DXDataUtils.paramsToMap(cmd);

        if (cmdMap != null && cmdMap.size() > 0) {

            if (cmdMap.containsKey(KEY_CLIPSTOBOUNDS)) {

                // true is passed as the fallback value for the clip flag.
                boolean clip = DXDataUtils.safeParseBoolean(cmdMap.get(KEY_CLIPSTOBOUNDS), true);

                // Clipping only applies to container views; a plain native view leaves the command
                // without effect.
                if (!(dxRuntimeContext.getNativeView() instanceof ViewGroup)) {
                    return;
                }

                ViewGroup viewGroup = (ViewGroup) dxRuntimeContext.getNativeView();
                viewGroup.setClipChildren(clip);

                // Only direct children are updated: a ViewGroup nested two levels down keeps its
                // own clipChildren setting.
                for (int i = 0; i < viewGroup.getChildCount(); i++) {

                    if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                        ((ViewGroup) viewGroup.getChildAt(i)).setClipChildren(clip);
                    }
                }

            }

        }

    }


    private void processExposeSpm(DXRuntimeContext dxRuntimeContext, String exposeSmpJsonStr) {

        if (TextUtils.isEmpty(exposeSmpJsonStr)) {
            return;
        }

        Map<String, String> exposeAttr = DXDataUtils.paramsToMap(exposeSmpJsonStr);

        if (exposeAttr == null || exposeAttr.isEmpty()) {
            return;
        }

        View view = getNativeView(dxRuntimeContext);

        if (view == null) {
            return;
        }


        if (exposeAttr.containsKey("spm")) {

            String spmValue = exposeAttr.get("spm");
            // spm, ev_ct and uploadPageParams are removed so they are not forwarded again as extra
            // attributes; "position" is read but left in the map, so it is passed both as its own
            // argument and inside exposeAttr.
            exposeAttr.remove("spm");

            String evCt = exposeAttr.get("ev_ct");
            exposeAttr.remove("ev_ct");

            boolean uploadPageParams = DXDataUtils.safeParseBoolean(exposeAttr.get("uploadPageParams"),
                    false);
            exposeAttr.remove("uploadPageParams");

            // Defaults to an empty string when the parameters carry no position.
            String position = "";

            if (exposeAttr.containsKey("position")) {
                position = exposeAttr.get("position");
            }

            DXUserTrackUtil.viewExposureBind(spmValue, view, evCt, position, exposeAttr, uploadPageParams);

        }

    }

    @Override
    public void prepareBindEventWithArgs(Object[] args, DXRuntimeContext context) {
        super.prepareBindEventWithArgs(args, context);
    }

    @Override
    public void handleEvent(DXEvent dxEvent, Object[] args, DXRuntimeContext dxRuntimeContext) {

        if (args == null || args.length <= 0) {
            return;
        }

        try {

            processExposeSpm(dxRuntimeContext, (String) args[0]);

            // Exposure is processed before this check, so a single-argument call still binds
            // tracking and only skips the clip command.
            if (args.length < 2) {
                return;
            }

            // 第二个参数为控制指令（clipsToBounds）
            processCmd(dxRuntimeContext, (String) args[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
