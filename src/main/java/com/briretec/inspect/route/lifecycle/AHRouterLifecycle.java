/*
 * Route lifecycle observer that, when a route starts, copies the source URI's spm query parameter
 * into the default UT tracker as the next page's spm-url property; route finish does nothing.
 */
package com.briretec.inspect.route.lifecycle;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.briretec.router.core.AHUri;
import com.briretec.router.core.IRouteLifecycleObserver;
import com.briretec.router.core.RouteResult;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTTracker;

import java.util.HashMap;
import java.util.Map;

public class AHRouterLifecycle implements IRouteLifecycleObserver {

    @Override
    public void onRouteStart(@NonNull Context context, @NonNull AHUri sourceUri) {
        String spm = sourceUri.getQueryParameter("spm");
        // A missing or empty spm leaves the tracker's next-page properties untouched, so a
        // previously set spm-url is not cleared.
        if(!TextUtils.isEmpty(spm)) {
            Map<String, String> map = new HashMap<>();
            map.put("spm-url", spm);
            UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
            tracker.updateNextPageProperties(map);
        }

    }

    @Override
    public void onRouteFinish(@NonNull Context context, @NonNull AHUri sourceUri, @NonNull RouteResult result) {

    }

}
