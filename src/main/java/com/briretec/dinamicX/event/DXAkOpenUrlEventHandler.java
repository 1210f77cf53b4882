/*
 * Handles the open-URL event. The first argument is the URL. An optional second string is parsed
 * into parameters; its needLogin entry is taken out as a flag before routing. An optional third
 * string carries click-tracking fields. Routing happens first, and tracking is sent only when the
 * parsed third string has an spm entry.
 */
package com.briretec.dinamicX.event;

import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.DXRouterUtil;
import com.briretec.dinamicX.utils.DXUserTrackUtil;
import com.taobao.android.dinamicx.DXAbsEventHandler;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

import java.util.HashMap;
import java.util.Map;

public class DXAkOpenUrlEventHandler extends DXAbsEventHandler
{
    public static final long DX_EVENT_AKOPENURL = -1883207941322014310L;

    private static final String PARAMS_NEED_LOGIN = "needLogin";


    @Override
    public void handleEvent(DXEvent event, Object[] objects, DXRuntimeContext runtimeContext)
    {
        if(objects == null || objects.length <= 0)
        {
            return;
        }
        String url = (String) objects[0];

        // Starts as an empty map so openUrl gets non-null params when there is no second argument;
        // the parse result replaces it.
        Map<String, String> params = new HashMap<>();
        boolean needLogin = false;
        if(objects.length >= 2) {
            Object paramsObject = objects[1];
            if(paramsObject != null) {
                params = DXDataUtils.paramsToMap((String) paramsObject);
                if(params != null) {
                    // needLogin is read and then removed so it is not forwarded. For example, a
                    // parsed map {needLogin=true, id=5} gives needLogin true and forwards {id=5};
                    // with no entry the flag stays false.
                    needLogin = DXDataUtils.safeParseBoolean(params.get(PARAMS_NEED_LOGIN), false);
                    params.remove(PARAMS_NEED_LOGIN);
                }
            }
        }
        DXRouterUtil.openUrl(url, needLogin, params);

        //设置spm
        if(objects.length >= 3) {
            Object paramsAutoUtObject = objects[2];
            if(paramsAutoUtObject != null) {
                Map<String, String> autoUTParams = DXDataUtils.paramsToMap((String) paramsAutoUtObject);
                // spm, ev_ct and uploadPageParams are removed and passed as separate arguments,
                // while position is read but left in the map.
                if(autoUTParams.containsKey("spm")) {
                    String spm = autoUTParams.get("spm");
                    autoUTParams.remove("spm");

                    String evCt = autoUTParams.get("ev_ct");
                    autoUTParams.remove("ev_ct");

                    boolean uploadPageParams = DXDataUtils.safeParseBoolean(autoUTParams.get("uploadPageParams"), false);
                    autoUTParams.remove("uploadPageParams");

                    String position = "";
                    if(autoUTParams.containsKey("position")) {
                        position = autoUTParams.get("position");
                    }
                    // Uses this handler's own runtime context, where AhUTAbility passes the root
                    // view's runtime context.
                    DXUserTrackUtil.updateClickAbTrack(autoUTParams, runtimeContext);
                    DXUserTrackUtil.viewClicked(spm, evCt, position, autoUTParams, uploadPageParams);
                }
            }
        }

    }

    @Override
    public void prepareBindEventWithArgs(Object[] args, DXRuntimeContext context)
    {
        super.prepareBindEventWithArgs(args, context);

    }
}
