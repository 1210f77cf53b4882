/*
 * Process-wide registry from template name to native view builder. AHDinamicNativeRender looks a
 * builder up here by name on every createView and renderView, so registration must happen before
 * such items are shown.
 */
package com.briretec.ahdxcontainer.render;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理Native模板的render object
 */
public class AHDXCNativeViewManager {

    private Map<String, IAHDXCNativeViewBuilder> renderMap = new HashMap<>();

    /**
     * The instance is built when InstanceHolder is first loaded, which happens on the first call
     * here.
     */
    public static AHDXCNativeViewManager getInstance() {
        return InstanceHolder.instance;
    }

    private AHDXCNativeViewManager() {
    }

    public IAHDXCNativeViewBuilder getRender(String renderType) {
        if (TextUtils.isEmpty(renderType)) {
            return null;
        }
        return renderMap.get(renderType);
    }

    public void register(String renderName, IAHDXCNativeViewBuilder render) {
        if (render == null || TextUtils.isEmpty(renderName)) {
            return;
        }

        // A later registration under the same name replaces the earlier builder.
        renderMap.put(renderName, render);
    }

    public void unRegister(String renderName) {
        if (!TextUtils.isEmpty(renderName)) {
            renderMap.remove(renderName);
        }
    }

    public static class InstanceHolder {
        private static final AHDXCNativeViewManager instance
                = new AHDXCNativeViewManager();

        private InstanceHolder() {
        }
    }

}
