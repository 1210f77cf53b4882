/*
 * Image node that extends the framework's image widget with one int attribute, isFadeIn, and
 * otherwise passes creation, measuring and rendering to the parent. The value defaults to 1, is
 * set through onSetIntAttribute and is carried across clones.
 */
package com.briretec.dinamicX.widget;

import android.content.Context;
import android.view.View;

import com.taobao.android.dinamicx.widget.DXImageWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

public class DXAHImageViewWidgetNode extends DXImageWidgetNode {

    public static final long DXAHIMAGEVIEW_ISFADEIN = 3527540493700104203L;
    public static final long DXAHIMAGEVIEW_AHIMAGEVIEW = -6838926882568112110L;
    /**
     * The field initializer and getDefaultValueForIntAttr both give 1, so a template that omits
     * the attribute sees the same value either way.
     */
    private int isFadeIn = 1;

    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHImageViewWidgetNode();
    }

    /**
     * Reports 1 as the framework default for isFadeIn and leaves every other id to the parent.
     */
    @Override
    public int getDefaultValueForIntAttr(long attrId) {

        if (attrId == DXAHIMAGEVIEW_ISFADEIN) {
            return 1;
        }
        return super.getDefaultValueForIntAttr(attrId);
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    /**
     * Copies isFadeIn after super.onClone, and ignores null or foreign node types.
     */
    @Override
    public void onClone(DXWidgetNode dxWidgetNode, boolean deepClone) {
        if (dxWidgetNode == null) {
            return;
        }
        if (!(dxWidgetNode instanceof DXAHImageViewWidgetNode)) {
            return;
        }
        //must call
        super.onClone(dxWidgetNode, deepClone);

        DXAHImageViewWidgetNode ahImageViewWidgetNode = (DXAHImageViewWidgetNode) dxWidgetNode;
        //copy
        isFadeIn = ahImageViewWidgetNode.isFadeIn;
    }

    @Override
    public View onCreateView(Context context) {
        return super.onCreateView(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onRenderView(Context context, View view) {
        super.onRenderView(context, view);

    }

    @Override
    public void onSetIntAttribute(long attrId, int value) {
        if (attrId == DXAHIMAGEVIEW_ISFADEIN) {
            this.isFadeIn = value;
        } else {
            super.onSetIntAttribute(attrId, value);
        }

    }

    public static class Builder implements IDXBuilderWidgetNode {
        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHImageViewWidgetNode();
        }
    }

}
