/*
 * Draws an image span vertically centered on the text, with horizontal margins. getSize reserves
 * the drawable's right bound plus both margins and rewrites the font metrics so the line is tall
 * enough for the image. draw shifts the canvas by the left margin and a centering offset. The
 * drawable-only constructor leaves the left margin at 0.
 */
package com.briretec.dinamicX.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * description : 用于Span的图片绘制
 */
public class VerticalImageSpan extends ImageSpan {

    private int mDefaultLeftMargin;
    private int mDefaultRightMargin;

    public VerticalImageSpan(Drawable drawable, int defaultRightMargin) {
        super(drawable);
        this.mDefaultRightMargin = defaultRightMargin;
    }

    public VerticalImageSpan(Context context, int resourceId, int defaultLeftMargin, int defaultRightMargin) {
        super(context, resourceId);
        this.mDefaultLeftMargin = defaultLeftMargin;
        this.mDefaultRightMargin = defaultRightMargin;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // y is the baseline, so the text's vertical middle is the average of y+descent and
        // y+ascent. Half the drawable height is subtracted from it. For example, with y=100,
        // ascent=-30 and descent=10 the middle is 90. A 20-high drawable then gets transY 80 and
        // spans 80 to 100.
        int transY = (y +  fontMetricsInt.descent +y + fontMetricsInt.ascent) / 2 - drawable.getBounds().bottom / 2;

        // Only the left margin shifts the drawing; the right margin just widens the space reserved
        // in getSize.
        canvas.translate(x + mDefaultLeftMargin, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text,
                       int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        // fm is null when only the width is asked for.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int dHeight = (rect.bottom - rect.top)/2;
            // Example: a font height of 40 and a drawable 30 high give dHeight 15 and a quarter
            // font height of 10. That yields ascent -25 and descent 5, a 30-pixel span lifted 10
            // above the baseline.
            int centerY = dHeight - fontHeight/4;
            fm.ascent = - (dHeight + fontHeight/4);
            fm.top = fm.ascent;
            fm.bottom = centerY;
            fm.descent = centerY;
        }
        // For example, a right bound of 40 with margins 0 and 8 reserves 48.
        return rect.right + mDefaultLeftMargin + mDefaultRightMargin;
    }
}
