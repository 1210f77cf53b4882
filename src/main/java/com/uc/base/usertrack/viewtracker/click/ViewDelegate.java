/*
 * Listens to a view's accessibility events: each event is logged and passed on to the default
 * handling. Click events also trigger DataProcess.processClickParams for the tag stored on the
 * host view.
 */
package com.uc.base.usertrack.viewtracker.click;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.uc.base.usertrack.viewtracker.DataProcess;
import com.uc.common.util.log.Logger;

public class ViewDelegate extends View.AccessibilityDelegate {


    private static final String TAG = "ViewDelegate";

    // 重写sendAccessibilityEvent方法
    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        // 如果是AccessibilityEvent.TYPE_VIEW_CLICKED的点击事件就执行我们的逻辑
        Logger.d(TAG,"click eventType "+eventType);
        // The statistics call runs on the calling thread before the default accessibility
        // handling.
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            Logger.d(TAG,"click view "+host);
            DataProcess.processClickParams(host);
        }
        super.sendAccessibilityEvent(host, eventType);
    }
}
