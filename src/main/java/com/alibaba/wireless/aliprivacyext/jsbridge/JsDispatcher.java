/*
 * Routes a bridge call by name to one of a fixed set of action classes. For each registered class
 * it compares the class's JsActionName names with the incoming action, then creates the first
 * match and returns its handle result. A new action instance is created for each call, so no
 * action state carries over between calls. Classes are tried in registration order, so a name
 * shared by two classes goes to the earlier one.
 */
package com.alibaba.wireless.aliprivacyext.jsbridge;

import android.content.Context;

import com.alibaba.wireless.aliprivacy.ApLog;
import com.alibaba.wireless.aliprivacyext.jsbridge.action.OpenAuthSettingsAction;
import com.alibaba.wireless.aliprivacyext.jsbridge.action.SetRecommendSwitchAction;
import com.alibaba.wireless.aliprivacyext.jsbridge.action.DeviceInfoAction;
import com.alibaba.wireless.aliprivacyext.jsbridge.action.QuerySupportAuthAction;
import com.alibaba.wireless.aliprivacyext.jsbridge.action.RecommendSwitchQueryAction;
import com.alibaba.wireless.aliprivacyext.plugins.JsCallback;

import java.util.ArrayList;
import java.util.List;

public class JsDispatcher {
    private static final String TAG = "JsDispatcher";
    /**
     * Registration order decides precedence. Each class added here must carry JsActionName and a
     * public no-argument constructor, because dispatch reads the annotation directly and creates
     * instances with newInstance.
     */
    private static final List<Class<? extends JsAction>> actionClasses = new ArrayList<>();

    static {
        actionClasses.add(QuerySupportAuthAction.class);
        actionClasses.add(OpenAuthSettingsAction.class);
        actionClasses.add(DeviceInfoAction.class);
        actionClasses.add(RecommendSwitchQueryAction.class);
        actionClasses.add(SetRecommendSwitchAction.class);
    }

    public static boolean dispatch(Context context, String action, String params, JsCallback jsCallback) {
        ApLog.d(TAG, "action:" + action);
        ApLog.d(TAG, "params:" + params);
        for (Class<? extends JsAction> actionClass : actionClasses) {
            JsActionName clsAction = actionClass.getAnnotation(JsActionName.class);
            String[] actionNames = clsAction.name();
            if (actionNames != null && actionNames.length > 0) {
                for (String jsActionName : actionNames) {
                    if (jsActionName.equals(action)) {
                        try {
                            JsAction jsAction = actionClass.newInstance();
                            return jsAction.handle(context, action, params, jsCallback);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }
}
