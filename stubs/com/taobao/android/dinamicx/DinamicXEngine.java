// Stand-in for the DinamicX engine (outside SDK, a renderer). Cards render empty: createView gives an empty
// DXRootView that keeps its template and data. Templates are "downloaded" without fetching anything: an item
// with an http(s) URL is stored, any other fails, and listeners hear both on the main thread. A registered
// event handler or expression parser is called when asked by its name hash, as the engine would.
package com.taobao.android.dinamicx;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKAbilityEngine;
import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.expression.parser.IDXDataParser;
import com.taobao.android.dinamicx.notification.DXNotificationResult;
import com.taobao.android.dinamicx.notification.IDXNotificationListener;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DinamicXEngine {
    private final DXEngineConfig config;
    private final AKAbilityEngine abilityEngine = new AKAbilityEngine();
    private final List<IDXNotificationListener> listeners = new ArrayList<>();
    private final Map<String, DXTemplateItem> templates = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DinamicXEngine(DXEngineConfig config) {
        this.config = config;
    }

    public static Context getApplicationContext() {
        return DXGlobalCenter.context;
    }

    public DXEngineConfig getConfig() {
        return config;
    }

    public AKAbilityEngine getAbilityEngine() {
        return abilityEngine;
    }

    public void registerNotificationListener(IDXNotificationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unRegisterNotificationListener(IDXNotificationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void downLoadTemplates(List<DXTemplateItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final DXNotificationResult result = new DXNotificationResult();
        for (DXTemplateItem item : items) {
            String scheme = item.templateUrl == null ? null : Uri.parse(item.templateUrl).getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                synchronized (templates) {
                    templates.put(item.name, item);
                }
                result.finishedTemplateItems.add(item);
            } else {
                result.failedTemplateItems.add(item);
            }
        }
        mainHandler.post(() -> {
            List<IDXNotificationListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (IDXNotificationListener listener : copy) {
                listener.onNotificationListener(result);
            }
        });
    }

    /** The stored template of that name, whatever its version, or null. */
    public DXTemplateItem fetchTemplate(DXTemplateItem item) {
        if (item == null) {
            return null;
        }
        synchronized (templates) {
            return templates.get(item.name);
        }
    }

    public DXResult<DXRootView> createView(Context context, DXTemplateItem item) {
        DXRootView rootView = new DXRootView(context);
        rootView.dxTemplateItem = item;
        return new DXResult<>(rootView);
    }

    public DXResult<DXRootView> renderTemplate(DXRootView rootView, JSONObject data) {
        if (rootView != null) {
            rootView.data = data;
        }
        return new DXResult<>(rootView);
    }

    public void onRootViewAppear(DXRootView rootView) {
    }

    public void onRootViewDisappear(DXRootView rootView) {
    }

    public void onDestroy() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /** Calls the event handler registered under handlerId with the event's arguments. */
    public boolean postEvent(long handlerId, DXEvent event, Object[] args, DXRuntimeContext runtimeContext) {
        IDXEventHandler handler = DXGlobalCenter.EVENT_HANDLERS.get(handlerId);
        if (handler == null) {
            return false;
        }
        handler.prepareBindEventWithArgs(args, runtimeContext);
        handler.handleEvent(event, args, runtimeContext);
        return true;
    }

    /** Evaluates the expression function registered under parserId. */
    public Object evalExpression(long parserId, Object[] args, DXRuntimeContext runtimeContext) {
        IDXDataParser parser = DXGlobalCenter.DATA_PARSERS.get(parserId);
        return parser == null ? null : parser.evalWithArgs(args, runtimeContext);
    }

    /** A runtime context for a card of this engine. */
    public DXRuntimeContext newRuntimeContext(Context context, DXRootView rootView, View nativeView) {
        return new DXRuntimeContext(this, context, rootView, null, nativeView);
    }
}
