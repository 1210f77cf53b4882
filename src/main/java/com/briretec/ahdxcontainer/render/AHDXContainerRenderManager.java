/*
 * Holds the container renders keyed by render type. It can hand one shared render callback to each
 * registered render that implements IRenderCallbackSetter.
 */
package com.briretec.ahdxcontainer.render;

import android.text.TextUtils;

import com.briretec.ahdxcontainer.api.DXCardRenderCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理所有的DXC render对象
 *
 * 一个render有一个type
 */
public class AHDXContainerRenderManager {

    private Map<String, IAHDXContainerRender> renderMap = new HashMap<>();

    public IAHDXContainerRender getRender(String renderType) {
        if (TextUtils.isEmpty(renderType)) {
            return null;
        }
        return renderMap.get(renderType);
    }

    public void register(String renderType, IAHDXContainerRender render) {
        if (render == null || TextUtils.isEmpty(renderType)) {
            return;
        }

        // A later register with the same type replaces the earlier render.
        renderMap.put(renderType, render);
    }

    /**
     * Only renders registered at this moment get the callback. A null callback returns early, so
     * this cannot clear a callback that is already set.
     */
    public void setRenderCallback(DXCardRenderCallback callback) {
        if (renderMap == null || renderMap.size() <= 0) {
            return;
        }

        if (callback == null) {
            return;
        }

        for (Map.Entry<String, IAHDXContainerRender> entry : renderMap.entrySet()) {
            if (entry != null && entry.getValue() != null && entry.getValue() instanceof IRenderCallbackSetter) {
                ((IRenderCallbackSetter)entry.getValue()).setRenderCallback(callback);
            }
        }
    }

}
