/*
 * Renders a text widget whose text is preceded by an icon. Attribute setters fill the icon,
 * padding, icon height and line spacing fields, and onClone copies them between nodes. The
 * measuring path (resetMeasuredView, onBeforeMeasure) and the rendering path (onRenderView) both
 * hand the same fields to HeadIconTextViewUtil2.setText. Only the render path registers a download
 * listener, which requests a new layout once the icon has arrived.
 */
package com.briretec.dinamicX.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briretec.dinamicX.view.HeadIconDownloadListener;
import com.briretec.dinamicX.view.HeadIconTextViewUtil2;
import com.taobao.android.dinamicx.widget.DXTextViewWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

/**
 * Additional support for a leading icon, with a relayout callback after the icon is downloaded
 */
public class DXHeadIconTextView2WidgetNode extends DXTextViewWidgetNode {

    /**
     * These long values are attribute keys. The setters compare incoming keys against them to
     * route each value into a field; the first one is not compared anywhere in this class.
     */
    public static final long DXHEADICONTEXTVIEW2_HEADICONTEXTVIEW2 = -8678454536891999904L;
    public static final long DXHEADICONTEXTVIEW2_ICON = 4951885508200836195L;
    public static final long DXHEADICONTEXTVIEW2_DRAWABLEPADDING = -7485065238376651911L;
    public static final long DXHEADICONTEXTVIEW2_ICONHEIGHT = 7735295455280851724L;
    public static final long DXAHICONTEXTVIEW_LINESPACING = -2369181291898902408L;

    // Padding between icon and text
    private int drawablePadding = 0;
    // Icon
    private String icon;
    // Icon Height
    private int iconHeight = 0;
    // Line Spacing
    private int lineSpacing = 0;

    @Override
    public DXWidgetNode build(Object param) {
        return new DXHeadIconTextView2WidgetNode();
    }

    @Override
    public void onBeforeMeasure(TextView view) {
        super.onBeforeMeasure(view);
        // Spacing is applied before measuring as well as in onRenderView, so the measured height
        // matches the drawn view. With a multiplier of 1, a value of 4 adds 4 to each line's
        // spacing; zero or a negative value leaves the base spacing alone.
        if (lineSpacing > 0) {
            view.setLineSpacing(lineSpacing, 1);
        }
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    @Override
    public void onClone(DXWidgetNode oriNode, boolean isCreateNewNode) {
        // Because super.onClone sits inside this check, a source of another type copies nothing at
        // all, not even the base class fields.
        if (oriNode != null && oriNode instanceof DXHeadIconTextView2WidgetNode) {
            super.onClone(oriNode, isCreateNewNode);
            DXHeadIconTextView2WidgetNode oldNode = (DXHeadIconTextView2WidgetNode) oriNode;
            this.drawablePadding = oldNode.drawablePadding;
            this.icon = oldNode.icon;
            this.iconHeight = oldNode.iconHeight;
            this.lineSpacing = oldNode.lineSpacing;
        }
    }

    @Override
    public View onCreateView(Context context) {
        return new TextView(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onRenderView(Context context, View view) {
        super.onRenderView(context, view);

        if (view != null) {
            TextView textContainer = (TextView) view;
            CharSequence text = getText();

            // Null or empty text is turned into "", so text.toString() below cannot throw.
            if (TextUtils.isEmpty(text)) {
                text = "";
            }

            if (lineSpacing > 0) {
                textContainer.setLineSpacing(this.lineSpacing, 1);
            }

            // The callback marks the runtime context's widget node as needing layout. Its size can
            // then be recomputed once the downloaded icon has changed the content.
            HeadIconTextViewUtil2.setText(this.icon, this.drawablePadding, text.toString(), textContainer,
                    this.iconHeight, new HeadIconDownloadListener() {
                        @Override
                        public void onHappen() {
                            DXWidgetNode widgetNode = getDXRuntimeContext().getWidgetNode();
                            if (widgetNode != null) {
                                widgetNode.setNeedLayout();
                            }
                        }
                    });
        }
    }

    @Override
    public void onSetIntAttribute(long key, int value) {
        // Keys that match none of the branches fall through to the base class, so inherited
        // integer attributes still work.
        if (key == DXHEADICONTEXTVIEW2_DRAWABLEPADDING) {
            this.drawablePadding = value;
        } else if (key == DXHEADICONTEXTVIEW2_ICONHEIGHT) {
            this.iconHeight = value;
        } else if (key == DXAHICONTEXTVIEW_LINESPACING) {
            this.lineSpacing = value;
        } else {
            super.onSetIntAttribute(key, value);
        }
    }

    @Override
    public void onSetStringAttribute(long key, String value) {
        // Any string key other than the icon key is left to the base class.
        if (key == DXHEADICONTEXTVIEW2_ICON) {
            this.icon = value;
        } else {
            super.onSetStringAttribute(key, value);
        }
    }

    @Override
    public void resetMeasuredView(TextView textView) {
        super.resetMeasuredView(textView);

        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        getTextSize();

        // No listener is passed on this measuring path, so no relayout is requested from here; the
        // render path requests it.
        HeadIconTextViewUtil2.setText(this.icon, this.drawablePadding, text.toString(), textView, this.iconHeight, null);
    }

    /**
     * Like build() above, this creates an empty node. Its field values arrive later through the
     * setters or onClone.
     */
    public static class Builder implements IDXBuilderWidgetNode {
        @Override
        public DXWidgetNode build(Object object) {
            return new DXHeadIconTextView2WidgetNode();
        }
    }
}
