/*
 * Image span that sizes and draws its drawable so it sits centred in the text line. getSize
 * reports the drawable's right edge as the width and rewrites the line's font metrics around the
 * drawable height, using the text size given at construction. draw then translates the canvas so
 * the drawable bounds are centred between the line's top and bottom.
 */
package com.briretec.dinamicX.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * 这个 ImageSpan 支持图片垂直居中
 */
public class CenterAlignImageSpan extends ImageSpan {

    private float textSize;

    public CenterAlignImageSpan(Bitmap bitmap) {
        super(bitmap);
    }

    public CenterAlignImageSpan(Drawable d, float textSize) {
        super(d);
        this.textSize = textSize;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // A line from 0 to 60 with a drawable 40 high gives (60 - 40) / 2 + 0 = 10.
        int transY = ((bottom - top) - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end,
                       Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // Overwrites the text size on the Paint passed in, so the font metrics below are computed
        // for textSize.
        paint.setTextSize(textSize);
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int centerY = fontHeight / 4;
            int offset = drHeight / 2 - centerY;
            // Ascent and descent span exactly the drawable height, shifted up by a quarter of the
            // font height: font height 40 and drawable height 30 give ascent -25 and descent 5.
            fontMetricsInt.ascent = -drHeight / 2 - centerY;
            fontMetricsInt.top = fontMetricsInt.ascent;
            fontMetricsInt.bottom = offset;
            fontMetricsInt.descent = offset;
        }
        return rect.right;
    }
}
