/*
 * Watches activity creation and decides whether to show a server-driven dialog. It needs a remote
 * switch set to "true" and either the activity's class name or its router path in a configured
 * list. On a match it sends a tracking event and asks a business object for dialog data; on
 * success it routes to a dialog page carrying the first returned entry. onActivityCreated and
 * onActivityResumed both overwrite invokeClassName, which the asynchronous onSuccess reads later,
 * so the value sent is whichever activity was created or resumed last. One CommonDialogBusiness is
 * created lazily, reused for every request, and reports back to this object.
 */
package com.taobao.selvodor.router.observer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.usertrack.UserTrackHelper;
import com.briretec.router.core.AHRouter;
import com.briretec.router.core.util.RouteUtil;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.business.CommonDialogBusiness;
import com.taobao.selvodor.utils.JKOrangeConfigCenterUtil;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class CommonDialogLifecycleCallbacks implements Application.ActivityLifecycleCallbacks,
        IRemoteBusinessRequestListener {

    private String invokeClassName;

    private CommonDialogBusiness commonDialogBusiness;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == null || activity.getIntent() == null) {
            return;
        }
        Bundle extra = activity.getIntent().getExtras();
        if (extra == null) {
            extra = new Bundle();
        }
        String routers = JKOrangeConfigCenterUtil.getInstance().getCommonConfig("page_alert_routers");
        String switchOpen = JKOrangeConfigCenterUtil.getInstance().getCommonConfig("page_alert_switch");
        // Only the exact string "true" turns the feature on, and a missing or empty router list
        // also stops here.
        if (!"true".equals(switchOpen) || TextUtils.isEmpty(routers)) {
            return;
        }
        String routerPath = extra.getString("ahRouterPath");
        // 如果是从路由页面，不调用通用弹窗，防止死循环
        if (!TextUtils.isEmpty(routerPath) && "/dialog/page".equals(routerPath)) {
            return;
        }
        invokeClassName = activity.getLocalClassName();
        // contains is a substring test on the raw config string, so a name matches if it appears
        // anywhere in it; the class name is checked first and wins when both match.
        if (routers.contains(activity.getLocalClassName())) {
            requestMTop(activity.getLocalClassName(), RouteUtil.bundleToMap(extra));
            return;
        }
        if (!TextUtils.isEmpty(routerPath) && routers.contains(routerPath)) {
            requestMTop(routerPath, RouteUtil.bundleToMap(extra));
            return;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * classId is whichever of the class name or router path matched, and the tracking event is
     * sent before the request goes out.
     */
    private void requestMTop(String classId, Map paramMap) {
        if (commonDialogBusiness == null) {
            commonDialogBusiness = new CommonDialogBusiness();
            commonDialogBusiness.setRemoteBusinessRequestListener(this);
        }
        UserTrackHelper.custom(
                "dxDialog",
                invokeClassName,
                "doctorPageCommonAlert",
                "1", null);
        commonDialogBusiness.getDxDialogData(classId, paramMap);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        invokeClassName = activity.getLocalClassName();
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onSuccess(RemoteBusiness business, Object userData, int seq, Object baseOutDo) {
        // Only sequence 11 is handled; other sequences do nothing, as does onError.
        switch (seq) {
            case 11:
                JSONObject baseData = (JSONObject) baseOutDo;
                if (baseData == null) {
                    return;
                }
                JSONObject data = baseData.getJSONObject("result");
                if (data == null) {
                    return;
                }
                JSONArray dataList = data.getJSONArray("dataList");
                if (dataList == null || dataList.size() <= 0) {
                    return;
                }
                // Only the first list entry becomes a dialog, and any further entries are dropped.
                JSONObject fixedData = (JSONObject) dataList.get(0);
                showDxDialogInner(fixedData);
                break;
        }
    }

    private void showDxDialogInner(JSONObject json) {
        Map<String, String> paramsMap = new HashMap<>();
        // DX类型为固定值“DX”
        paramsMap.put("dialogType", "DX");
        // The whole entry is serialized to a JSON string so it can travel as a plain route
        // parameter.
        paramsMap.put("dxJSONData", json.toString());
        paramsMap.put("invokeClassName", invokeClassName);
        paramsMap.put("sceneType", "doctorPageCommonAlert");
        // The route is opened with the application context, not with the activity that triggered
        // the request.
        AHRouter.open(GlobalConfig.getApplication(), "/native/dialog/page", paramsMap);
    }

    @Override
    public void onError(RemoteBusiness business, Object userData, int seq, MtopResponse resp) {

    }
}
