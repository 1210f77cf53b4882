/*
 * Text node that adds a font-name attribute on top of the base text view node.
 * onSetStringAttribute stores the name, and onClone copies it along with the base fields.
 * onRenderView looks up a Typeface for that name through LocalTFUtil after the base rendering and
 * applies it if one is found.
 */
package com.briretec.dinamicX.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.briretec.dinamicX.utils.LocalTFUtil;
import com.taobao.android.dinamicx.widget.DXTextViewWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

/**
 * A textView implementation
 *
 */
public class DXAHTextViewWidgetNode extends DXTextViewWidgetNode {

    /**
     * 字体名称
     */
    public static final long DXAHTEXTVIEW_FONTNAME = 2639694824232449600L;
    public static final long DXAHTEXTVIEW_AHTEXTVIEW = 4575948098108868563L;

    /**
     * 字体名称
     */
    private String            fontName;

    /**
     * Returns a new empty node, the same as Builder.build.
     */
    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHTextViewWidgetNode();
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    @Override
    public void onClone(DXWidgetNode dxWidgetNode, boolean deepClone) {
        // Copies only from a node of this class. For any other source, even the base fields are
        // left untouched.
        if (dxWidgetNode != null && dxWidgetNode instanceof DXAHTextViewWidgetNode) {
            super.onClone(dxWidgetNode, deepClone);
            fontName = ((DXAHTextViewWidgetNode) dxWidgetNode).fontName;
        }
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
        // The base render runs first, so the typeface set below wins over any typeface it applied.
        super.onRenderView(context, view);
        if (view == null || !(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView)view;
        Typeface ttf = LocalTFUtil.getFontTypefaceByName(context, fontName);
        // When no typeface is found, the view keeps whatever typeface the base rendering left.
        if (ttf == null) {
            return;
        }
        textView.setTypeface(ttf);
    }

    @Override
    public void onSetStringAttribute(long key, String value) {
        // Only the font-name key is kept here; every other string key goes to the base node.
        if (key == DXAHTEXTVIEW_FONTNAME) {
            this.fontName = value;
        }
        else {
            super.onSetStringAttribute(key, value);
        }

    }

    /**
     * Factory the framework can use to create this node; each call returns a new empty instance.
     */
    public static class Builder implements IDXBuilderWidgetNode{

        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHTextViewWidgetNode();
        }
    }
}
