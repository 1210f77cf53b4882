/*
 * Paints a box within its bounds: an optional background fill and optional right and bottom edge
 * lines. The fill is drawn only for a nonzero color, with rounded bottom corners when either
 * bottom radius is positive and a plain rectangle otherwise. Edge lines are drawn only when the
 * stroke width is above zero and that side is enabled. Each setter stores its state and calls
 * invalidateSelf so the next draw uses it. Alpha and color filter go to both paints.
 */
package com.briretec.llm.assistant.main.chat.plugin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

class TableBorderDrawable extends Drawable {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * Both sides are off by default, so a new drawable draws no lines until setBorderSides enables
     * them.
     */
    private boolean drawRight = false;
    private boolean drawBottom = false;
    private float bottomLeftRadius = 0f;
    private float bottomRightRadius = 0f;
    /**
     * 0 means "no background" in draw, so a fully transparent color set here also skips the fill.
     */
    private int backgroundColor = 0;
    
    public TableBorderDrawable() {
        borderPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStyle(Paint.Style.FILL);
    }
    
    // 绘制圆角背景
    private void drawRoundedBackground(Canvas canvas, RectF rect) {
        // addRoundRect reads x/y radius pairs clockwise from the top-left: indices 0-1 are
        // top-left, 2-3 top-right, 4-5 bottom-right and 6-7 bottom-left. Only the bottom pairs get
        // radii.
        float[] radii = new float[8];
        // 底部右圆角
        radii[4] = radii[5] = bottomRightRadius;
        // 底部左圆角
        radii[6] = radii[7] = bottomLeftRadius;
        // 其他角没有半径
        radii[0] = radii[1] = 0; // 左上角
        radii[2] = radii[3] = 0; // 右上角
        
        Path path = new Path();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(path, bgPaint);
    }

    /**
     * When both radii are 0 or negative, draw uses drawRect instead of building a Path.
     */
    private boolean hasCornerRadius() {
        return bottomLeftRadius > 0f || bottomRightRadius > 0f;
    }
    
    @Override
    public void draw(@NonNull Canvas canvas) {
        // Lines are stroked along the bounds' right and bottom edges, so half of each stroke lies
        // outside the bounds.
        RectF rect = new RectF(getBounds());
        
        // 绘制背景
        if (backgroundColor != 0) {
            if (hasCornerRadius()) {
                // 使用圆角背景
                drawRoundedBackground(canvas, rect);
            } else {
                // 使用普通矩形背景
                canvas.drawRect(rect, bgPaint);
            }
        }
        
        // 绘制边框
        if (borderPaint.getStrokeWidth() > 0) {
            if (drawRight) {
                // 右边框
                canvas.drawLine(
                    rect.right, rect.top, rect.right, rect.bottom, borderPaint);
            }

            if (drawBottom) {
                // 底边框
                canvas.drawLine(
                    rect.left, rect.bottom, rect.right, rect.bottom, borderPaint);
            }
        }
    }
    
    @Override
    public void setAlpha(int alpha) {
        borderPaint.setAlpha(alpha);
        bgPaint.setAlpha(alpha);
    }
    
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        borderPaint.setColorFilter(colorFilter);
        bgPaint.setColorFilter(colorFilter);
    }
    
    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colors are, because alpha and background can change
        // at any time.
        return PixelFormat.TRANSLUCENT;
    }
    
    // 更新边框宽度和颜色
    public void update(@Px int stroke, @ColorInt int color) {
        borderPaint.setStrokeWidth(stroke);
        borderPaint.setColor(color);
        invalidateSelf();
    }
    
    public void setBackgroundColor(@ColorInt int color) {
        backgroundColor = color;
        bgPaint.setColor(color);
        invalidateSelf();
    }
    
    public void setBorderSides(boolean right, boolean bottom) {
        drawRight = right;
        drawBottom = bottom;
        invalidateSelf();
    }

    /**
     * Radii are in pixels and apply to the background fill only; the edge lines stay straight.
     */
    public void setBottomCornerRadii(float leftRadius, float rightRadius) {
        bottomLeftRadius = leftRadius;
        bottomRightRadius = rightRadius;
        invalidateSelf();
    }
}
