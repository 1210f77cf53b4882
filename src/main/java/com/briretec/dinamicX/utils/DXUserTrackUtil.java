/*
 * Sends click and exposure tracking events to a pluggable IUserTrack; the default does nothing
 * until setUserTrackImpl installs one. Events arrive either as "k=v;k=v" strings, parsed by
 * DXDataUtils.paramsToMap, or as ready-made maps. Both paths take out spm, ev_ct and
 * uploadPageParams, remove them from the map, and pass the rest on as extra parameters. position
 * is read but left in the map. updateClickAbTrack hands an abTrack value to AHSourceTrackHelper,
 * falling back to the one in the runtime context's item data.
 */
package com.briretec.dinamicX.utils;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.briretec.dinamicX.api.IUserTrack;
import com.briretec.sourcetrack.AHSourceTrackHelper;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.log.DXLog;

import java.util.Map;

public class DXUserTrackUtil {

    private static final String TAG = "AHDxUserTrackUtil";

    public static final String KEY_UT_SPM = "spm";
    public static final String KEY_UT_POS = "position";
    public static final String KEY_UT_EVCT = "ev_ct";
    public static final String KEY_UT_UPLOADPAGEPARAMS = "uploadPageParams";
    public static final String KEY_ABTRACK = "abTrack";

    private static IUserTrack userTrackImpl = new IUserTrack() {
        @Override
        public void viewClicked(String pageName, String eventId, String spmCD, Map<String, String> argJson, boolean isV2) {

        }

        @Override
        public void viewExposureBind(String pageName, View view, String spmCD, String eventId, Map<String, String> argJson, boolean isV2) {

        }

        @Override
        public void viewExposuredCustom(String pageName, String eventId, Map<String, String> argJson, boolean isV2) {

        }

    };

    /**
     * A null argument keeps the current implementation.
     */
    public static void setUserTrackImpl(IUserTrack imp){
        if(imp!=null){
            userTrackImpl = imp;
        }
    }

    public static void viewClicked(String spm, String evCt, String position,
                                   Map<String, String> extra, boolean uploadPageParams){
        // Arguments are passed by position: spm fills pageName, evCt fills eventId, position fills
        // spmCD and uploadPageParams fills isV2.
        userTrackImpl.viewClicked(spm,evCt,position,extra,uploadPageParams);
    }

    /**
     * @param uploadPageParams 是否将页面参数算做元素的扩展参数
     */
    public static void viewExposureBind(String spm, View viewToBind, String evCt, String position,
                                        Map<String, String> pageExtraParams, boolean uploadPageParams){
        // Here evCt fills the spmCD slot and position the eventId slot, the opposite pairing from
        // viewClicked. Implementations must read the arguments in this order.
        userTrackImpl.viewExposureBind(spm,viewToBind,evCt,position,pageExtraParams,uploadPageParams);
    }

    public static void viewExposuredCustom(String spm, String evCt, Map<String, String> params,
                                           boolean uploadPageParams){
        // spm fills pageName and evCt fills eventId.
        userTrackImpl.viewExposuredCustom(spm,evCt,params,uploadPageParams);
    }


    /**
     * 参数形式（k=v;k=v）
     */
    public static boolean trackClick(String trackStr){
        try {
            Map<String,String> trackValue = DXDataUtils.paramsToMap(trackStr);

            // Only the presence of the key is checked, so "spm=" still sends an event with an
            // empty spm, while the map overloads skip an empty spm. For example,
            // "spm=a.b.c;ev_ct=buy;position=2;sku=9" sends spm a.b.c, evCt buy, position 2 and
            // extras {position=2, sku=9}. A string without spm returns false and sends nothing.
            if(trackValue.containsKey(KEY_UT_SPM)){
                String spm = trackValue.get(KEY_UT_SPM);
                trackValue.remove(KEY_UT_SPM);

                // An absent ev_ct gives a null evCt.
                String evCt = trackValue.get(KEY_UT_EVCT);
                trackValue.remove(KEY_UT_EVCT);

                // Absent, empty or any text other than "true" means false.
                boolean uploadPageParams = DXDataUtils.safeParseBoolean(trackValue.get(KEY_UT_UPLOADPAGEPARAMS),false);
                trackValue.remove(KEY_UT_UPLOADPAGEPARAMS);

                String position = "";
                // position stays in the map, so it also reaches the implementation as an extra
                // parameter.
                if(trackValue.containsKey(KEY_UT_POS)){
                    position = trackValue.get(KEY_UT_POS);
                }

                viewClicked(spm,evCt,position,trackValue,uploadPageParams);
                return true;
            }
        }catch (Exception e){
            DXLog.e(TAG,"trackClick error: "+e.getMessage());
        }
        return false;
    }

    public static boolean trackExpose(View view,String trackStr){
        try {
            Map<String,String> trackValue = DXDataUtils.paramsToMap(trackStr);
            if(trackValue.containsKey(KEY_UT_SPM)){
                String spm = trackValue.get(KEY_UT_SPM);
                trackValue.remove(KEY_UT_SPM);

                String evCt = trackValue.get(KEY_UT_EVCT);
                trackValue.remove(KEY_UT_EVCT);

                boolean uploadPageParams = DXDataUtils.safeParseBoolean(trackValue.get(KEY_UT_UPLOADPAGEPARAMS),false);
                trackValue.remove(KEY_UT_UPLOADPAGEPARAMS);

                String position = "";
                if(trackValue.containsKey(KEY_UT_POS)){
                    position = trackValue.get(KEY_UT_POS);
                }
                viewExposureBind(spm,view,evCt,position,trackValue,uploadPageParams);
                return true;
            }
        }catch (Exception e){
            DXLog.e(TAG,"trackExpose error: "+e.getMessage());
        }
        return false;
    }

    /**
     * Changes the caller's map: spm, ev_ct and uploadPageParams are removed, and spm is removed
     * even when the empty-spm check then returns early. There is no catch here, so a map that
     * rejects remove throws to the caller.
     */
    public static void viewClicked(Map<String,String> extra){
        if(extra!=null && extra.size()>0){

            String spm = extra.get(KEY_UT_SPM);
            extra.remove(KEY_UT_SPM);
            if (TextUtils.isEmpty(spm)) {
                return;
            }

            String evCt = extra.get(KEY_UT_EVCT);
            extra.remove(KEY_UT_EVCT);

            boolean uploadPageParams = DXDataUtils.
                    safeParseBoolean(extra.get(KEY_UT_UPLOADPAGEPARAMS),false);
            extra.remove(KEY_UT_UPLOADPAGEPARAMS);

            String position = "";
            if(extra.containsKey(KEY_UT_POS)){
                position = extra.get(KEY_UT_POS);
            }
            viewClicked(spm,evCt,position,extra,uploadPageParams);
        }
    }

    /**
     * Same extraction as the map form of viewClicked, with the same changes to extra.
     */
    public static void viewExposureBind(View view, Map<String,String> extra){

        if(extra!=null && extra.size()>0){
            String spm = extra.get(KEY_UT_SPM);
            extra.remove(KEY_UT_SPM);
            if (TextUtils.isEmpty(spm)) {
                return;
            }

            String evCt = extra.get(KEY_UT_EVCT);
            extra.remove(KEY_UT_EVCT);

            boolean uploadPageParams = DXDataUtils.
                    safeParseBoolean(extra.get(KEY_UT_UPLOADPAGEPARAMS),false);
            extra.remove(KEY_UT_UPLOADPAGEPARAMS);

            String position = "";
            if(extra.containsKey(KEY_UT_POS)){
                position = extra.get(KEY_UT_POS);
            }
            viewExposureBind(spm,view,evCt,position,extra,uploadPageParams);
        }
    }

    /**
     * No position is taken out here; if present it stays in extra and is passed as a parameter.
     */
    public static void viewExposuredCustom(Map<String,String> extra){

        if(extra!=null && extra.size()>0){

            String spm = extra.get(KEY_UT_SPM);
            extra.remove(KEY_UT_SPM);
            if (TextUtils.isEmpty(spm)) {
                return;
            }

            String evCt = extra.get(KEY_UT_EVCT);
            extra.remove(KEY_UT_EVCT);

            boolean uploadPageParams = DXDataUtils.
                    safeParseBoolean(extra.get(KEY_UT_UPLOADPAGEPARAMS),false);
            extra.remove(KEY_UT_UPLOADPAGEPARAMS);

            viewExposuredCustom(spm,evCt,extra,uploadPageParams);

        }
    }


    public static void updateClickAbTrack(@Nullable Map<String,String> params, DXRuntimeContext dxRuntimeContext){
        String abTrack="";
        if(params!=null){
            abTrack = params.get(DXUserTrackUtil.KEY_ABTRACK);
        }
        // A value in params wins; the runtime context's item data is consulted only when params
        // has none or an empty one. If both are empty, nothing is recorded.
        if(TextUtils.isEmpty(abTrack)){
            abTrack = DXDataUtils.tryGetAbTrackStr(dxRuntimeContext);
        }

        if(TextUtils.isEmpty(abTrack)){
            return;
        }

        AHSourceTrackHelper.setClickAbInfo(abTrack);
    }


}
