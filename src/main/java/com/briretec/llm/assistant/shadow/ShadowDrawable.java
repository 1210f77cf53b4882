package com.briretec.llm.assistant.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

/**
 * A view background: a filled round rectangle (or circle) with a soft shadow around it. The
 * shadow is drawn inside the view bounds, so the view needs room (padding) for shadowRadius.
 */
public class ShadowDrawable extends Drawable {
    public static final int SHAPE_ROUND = 1;
    public static final int SHAPE_CIRCLE = 2;

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mShape;
    private final int mShapeRadius;
    private final int mShadowRadius;
    private final int mOffsetX;
    private final int mOffsetY;
    private RectF mRect = new RectF();
    /** Corner radii (top-left, top-right, bottom-right, bottom-left, x and y each); null: mShapeRadius. */
    private float[] mRadii;

    private ShadowDrawable(int shape, int bgColor, int shapeRadius, int shadowColor, int shadowRadius,
                           int offsetX, int offsetY) {
        mShape = shape;
        mShapeRadius = shapeRadius;
        mShadowRadius = shadowRadius;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mShadowPaint.setColor(bgColor);
        mShadowPaint.setShadowLayer(Math.max(shadowRadius, 1), offsetX, offsetY, shadowColor);
        mBgPaint.setColor(bgColor);
    }

    public static void setShadowDrawable(View view, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        setShadowDrawable(view, SHAPE_ROUND, bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
    }

    public static void setShadowDrawable(View view, int shape, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        if (view == null) return;
        ShadowDrawable drawable = new ShadowDrawable(shape, bgColor, shapeRadius, shadowColor, shadowRadius,
                offsetX, offsetY);
        // setShadowLayer on shapes needs software drawing.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    /** Takes off a shadow background set by setShadowDrawable. */
    public static void setClearShadowDrawable(View view) {
        if (view == null) return;
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        ViewCompat.setBackground(view, null);
    }

    /** A round rect with its own radius per corner (top-left, top-right, bottom-right, bottom-left). */
    public static void setShadowDrawable(View view, int bgColor, float topLeftRadius, float topRightRadius,
                                         float bottomRightRadius, float bottomLeftRadius, int shadowColor,
                                         int shadowRadius, int offsetY) {
        if (view == null) return;
        ShadowDrawable drawable = new ShadowDrawable(SHAPE_ROUND, bgColor, 0, shadowColor, shadowRadius, 0, offsetY);
        drawable.mRadii = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        mRect = new RectF(bounds.left + mShadowRadius - mOffsetX, bounds.top + mShadowRadius - mOffsetY,
                bounds.right - mShadowRadius - mOffsetX, bounds.bottom - mShadowRadius - mOffsetY);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (mShape == SHAPE_CIRCLE) {
            float r = Math.min(mRect.width(), mRect.height()) / 2;
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), r, mShadowPaint);
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), r, mBgPaint);
        } else if (mRadii != null) {
            Path path = new Path();
            path.addRoundRect(mRect, mRadii, Path.Direction.CW);
            canvas.drawPath(path, mShadowPaint);
            canvas.drawPath(path, mBgPaint);
        } else {
            canvas.drawRoundRect(mRect, mShapeRadius, mShapeRadius, mShadowPaint);
            canvas.drawRoundRect(mRect, mShapeRadius, mShapeRadius, mBgPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mShadowPaint.setAlpha(alpha);
        mBgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mShadowPaint.setColorFilter(colorFilter);
        mBgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
