/*
 * Before each route starts, fills in a missing spm query parameter with the last page's SPM;
 * nothing is done when a route finishes.
 */
package com.taobao.selvodor.router.observer;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.briretec.router.core.AHUri;
import com.briretec.router.core.IRouteLifecycleObserver;
import com.briretec.router.core.RouteResult;
import com.taobao.selvodor.statistics.JKSpmUtil;

/**
 * 路由UT埋点相关
 */
public class RouteUTLifecycleObserver implements IRouteLifecycleObserver {
    @Override
    public void onRouteStart(@NonNull Context context, @NonNull AHUri ahUri) {
        // Both a missing and an empty spm are replaced, while a value the caller set is kept.
        if (TextUtils.isEmpty(ahUri.getQueryMap().get("spm"))) {
            ahUri.addQueryParameter("spm", JKSpmUtil.getLastPageSPM());
        }
    }

    @Override
    public void onRouteFinish(@NonNull Context context, @NonNull AHUri ahUri, @NonNull RouteResult result) {

    }
}
