// Stand-in for DinamicX's runtime context (outside SDK): the engine, context, card and view an expression or event runs for.
package com.taobao.android.dinamicx;

import android.content.Context;
import android.view.View;

import com.taobao.android.dinamicx.widget.DXWidgetNode;

public class DXRuntimeContext {
    private final DinamicXEngine engine;
    private final Context context;
    private final DXRootView rootView;
    private final DXWidgetNode widgetNode;
    private final View nativeView;

    public DXRuntimeContext(DinamicXEngine engine, Context context, DXRootView rootView, DXWidgetNode widgetNode, View nativeView) {
        this.engine = engine;
        this.context = context;
        this.rootView = rootView;
        this.widgetNode = widgetNode;
        this.nativeView = nativeView;
    }

    public DinamicXEngine getEngine() {
        return engine;
    }

    public Context getContext() {
        return context;
    }

    public DXRootView getRootView() {
        return rootView;
    }

    public DXWidgetNode getWidgetNode() {
        return widgetNode;
    }

    /** The card's data, as last rendered. */
    public com.alibaba.fastjson.JSONObject getData() {
        return rootView == null ? null : rootView.getData();
    }

    public View getNativeView() {
        return nativeView;
    }
}
