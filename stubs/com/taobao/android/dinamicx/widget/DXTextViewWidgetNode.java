// Stand-in for DinamicX's text widget (outside SDK): a TextView with the text and size the template sets.
package com.taobao.android.dinamicx.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shows text and px size on a TextView; attribute setters aren't overridden, so templates can't
 * set them and size stays 12 unless cloned.
 */
public class DXTextViewWidgetNode extends DXWidgetNode {
    private CharSequence text = "";
    private double textSize = 12;

    @Override
    public DXWidgetNode build(Object o) {
        return new DXTextViewWidgetNode();
    }

    @Override
    public void onClone(DXWidgetNode widgetNode, boolean deepClone) {
        if (widgetNode instanceof DXTextViewWidgetNode) {
            text = ((DXTextViewWidgetNode) widgetNode).text;
            textSize = ((DXTextViewWidgetNode) widgetNode).textSize;
        }
    }

    @Override
    public View onCreateView(Context context) {
        return new TextView(context);
    }

    @Override
    public void onRenderView(Context context, View view) {
        if (view instanceof TextView) {
            resetMeasuredView((TextView) view);
        }
    }

    public void onBeforeMeasure(TextView textView) {
        resetMeasuredView(textView);
    }

    public void resetMeasuredView(TextView textView) {
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
    }

    public double getTextSize() {
        return textSize;
    }
}
