// Stand-in for DinamicX's widget node (outside SDK): the tree node a template builds; attributes, children,
// measure results and events are kept, and a card built with the stand-in engine has no nodes at all.
package com.taobao.android.dinamicx.widget;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a node's children, user id, measured size and bounds, while every attribute, clone,
 * render, bind, layout and event hook has an empty body and attribute defaults are 0 or null. The
 * default onMeasure sizes zero content, so it gets the spec's size only when the mode is EXACTLY:
 * EXACTLY 300 gives 300, while AT_MOST 300 gives 0. measure calls onMeasure each time with no
 * caching. layout stores the bounds and always passes changed as true. enabled is fixed at 1.
 * Lookup by user id goes depth-first, checking a parent before its children.
 */
public class DXWidgetNode implements IDXBuilderWidgetNode {
    public static final int TAG_WIDGET_NODE = 0x7f0d0001;

    public static class DXMeasureSpec {
        public static int getMode(int measureSpec) {
            return View.MeasureSpec.getMode(measureSpec);
        }

        public static int getSize(int measureSpec) {
            return View.MeasureSpec.getSize(measureSpec);
        }
    }

    private final List<DXWidgetNode> children = new ArrayList<>();
    private DXRuntimeContext runtimeContext;
    private int measuredWidth;
    private int measuredHeight;
    private int visibility;
    private int enabled = 1;
    protected int paddingLeft, paddingTop, paddingRight, paddingBottom;
    protected int marginLeft, marginTop, marginRight, marginBottom;
    private int left, top, right, bottom;

    @Override
    public DXWidgetNode build(Object o) {
        return new DXWidgetNode();
    }

    public void onClone(DXWidgetNode widgetNode, boolean deepClone) {
    }

    public View onCreateView(Context context) {
        return new View(context);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void onRenderView(Context context, View view) {
    }

    public void onBindEvent(Context context, View view, long eventId) {
    }

    public void onSetIntAttribute(long key, int value) {
    }

    public void onSetLongAttribute(long key, long value) {
    }

    public void onSetDoubleAttribute(long key, double value) {
    }

    public void onSetStringAttribute(long key, String value) {
    }

    public void onSetListAttribute(long key, JSONArray value) {
    }

    public void onSetMapAttribute(long key, JSONObject value) {
    }

    public void onSetObjAttribute(long key, Object value) {
    }

    public int getDefaultValueForIntAttr(long key) {
        return 0;
    }

    public long getDefaultValueForLongAttr(long key) {
        return 0;
    }

    public double getDefaultValueForDoubleAttr(long key) {
        return 0;
    }

    public String getDefaultValueForStringAttr(long key) {
        return null;
    }

    public DXRuntimeContext getDXRuntimeContext() {
        return runtimeContext;
    }

    public void setDXRuntimeContext(DXRuntimeContext runtimeContext) {
        this.runtimeContext = runtimeContext;
    }

    /** No template binds events to widgets in the stand-in, so a widget's own event reaches nobody. */
    public void postEvent(DXEvent event) {
    }

    public void requestLayout() {
    }

    public void setNeedLayout() {
    }

    /** The background the template sets; templates give none here. */
    public void setBackground(View view) {
    }

    private String userId;
    private java.lang.ref.WeakReference<View> wrView;
    private DXWidgetNode referenceNode;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** This node or the first descendant with the user id, or null. */
    public DXWidgetNode queryWidgetNodeByUserId(String id) {
        if (id != null && id.equals(userId)) {
            return this;
        }
        for (DXWidgetNode child : children) {
            DXWidgetNode found = child.queryWidgetNodeByUserId(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The native view made for this node, if any. */
    public java.lang.ref.Reference<View> getWRView() {
        return wrView;
    }

    public void setWRView(View view) {
        wrView = new java.lang.ref.WeakReference<>(view);
    }

    /** The node this one was cloned from, when it has no view of its own. */
    public DXWidgetNode getReferenceNode() {
        return referenceNode;
    }

    public void addChild(DXWidgetNode child) {
        children.add(child);
    }

    public DXWidgetNode getChildAt(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public int getChildrenCount() {
        return children.size();
    }

    public int getVirtualChildCount() {
        return children.size();
    }

    public final void setMeasuredDimension(int width, int height) {
        measuredWidth = width;
        measuredHeight = height;
    }

    public static int resolveSize(int size, int measureSpec) {
        return View.resolveSize(size, measureSpec);
    }

    public final int getMeasuredWidth() {
        return measuredWidth & View.MEASURED_SIZE_MASK;
    }

    public final int getMeasuredHeight() {
        return measuredHeight & View.MEASURED_SIZE_MASK;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void layout(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
        onLayout(true, l, t, r, b);
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getPaddingLeft() { return paddingLeft; }
    public int getPaddingTop() { return paddingTop; }
    public int getPaddingRight() { return paddingRight; }
    public int getPaddingBottom() { return paddingBottom; }
    public int getMarginLeft() { return marginLeft; }
    public int getMarginTop() { return marginTop; }
    public int getMarginRight() { return marginRight; }
    public int getMarginBottom() { return marginBottom; }

    /** Dark mode is not part of the stand-in: the given colour is used. */
    public int tryFetchDarkModeColor(String attrName, int type, int defaultColor) {
        return defaultColor;
    }
}
