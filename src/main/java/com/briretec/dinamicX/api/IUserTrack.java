/*
 * Host analytics hook with three reports: a view's exposure, a click and a custom event. Each
 * report carries a page name, an event id, a string parameter map and an isV2 flag; exposure and
 * click also take an spmCD string.
 */
package com.briretec.dinamicX.api;

import android.view.View;

import java.util.Map;

public interface IUserTrack {

    /**
     * 曝光时回传，当曝光的时候调用
     *
     * @param view     需要埋点的view
     * @param argJson  埋点参数.
     */
    void viewExposureBind(String pageName, View view, String spmCD, String eventId, Map<String, String> argJson, boolean isV2);

    /**
     * 点击事件回传
     */
    void viewClicked(String pageName, String eventId, String spmCD, Map<String, String> argJson, boolean isV2);

    /**
     * 自定义事件、达成
     */
    void viewExposuredCustom(String pageName, String eventId, Map<String, String> argJson, boolean isV2);

}
