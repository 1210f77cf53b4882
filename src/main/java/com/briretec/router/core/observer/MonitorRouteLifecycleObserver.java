/*
 * Reports how each finished route turned out. A success raises a success alarm and a log entry. A
 * failure raises a failure alarm carrying the result's error extensions, a log entry, a user-track
 * event and a debug-only toast. Route start records nothing.
 */
package com.briretec.router.core.observer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briretec.router.core.AHUri;
import com.briretec.router.core.IRouteLifecycleObserver;
import com.briretec.router.core.RouteResult;
import com.briretec.router.core.util.RouteMonitor;

/**
 * 默认监听器，监听路由链路生命周期
 * 负责打监控、日志、错误弹窗等
 */
public class MonitorRouteLifecycleObserver implements IRouteLifecycleObserver {
    private final static String TAG = "MonitorRouteLifecycleObserver";

    @Override
    public void onRouteStart(@NonNull Context context, @NonNull AHUri uri) {

    }

    @Override
    public void onRouteFinish(@NonNull Context context, @NonNull AHUri uri, @NonNull RouteResult result) {
        if (result.isSuccess()) {
            RouteMonitor.commitSuccess();
            RouteMonitor.log(RouteMonitor.ACTION_SUCCESS, "", uri);
        } else {
            // The origin URL, not the final one, is what goes into the failure alarm, the
            // user-track event and the toast.
            String originUrl = uri.getOriginUrl();
            String errMsg = result.getErrorMsg();
            RouteMonitor.commitFail(originUrl, errMsg, result.getErrorExtensions());
            RouteMonitor.log(RouteMonitor.ACTION_FAILED, errMsg, uri);

            RouteMonitor.utOpenFailedOrUrlIllegal(originUrl, errMsg);
            RouteMonitor.toastOpenFailedOrUrlIllegal(originUrl, errMsg);
        }
    }
}
