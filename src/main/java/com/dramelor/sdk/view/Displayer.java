/*
 * Image displayer that wraps each loaded bitmap in CircleDrawable, which draws it as a circle or
 * ellipse filling its bounds. Whenever the bounds change, the drawable maps a margin-trimmed
 * region of the bitmap onto them through the shader matrix, and draw fills that rectangle with
 * fully rounded corners.
 */
package com.dramelor.sdk.view;

import app.image.display.BaseDisplayer;
import app.image.view.ImageSizeProvider;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.dramelor.sdk.image.core.assist.LoadedFrom;

public class Displayer extends BaseDisplayer {

    public Displayer(int margin) {
        super(margin);
    }

    @Override
    public void display(Bitmap bitmap, ImageSizeProvider imageView, LoadedFrom loadedFrom) {
        CircleDrawable circleDrawable = new CircleDrawable(bitmap, margin);
        imageView.setImageDrawable(circleDrawable);
    }

    public static class CircleDrawable extends Drawable {

        public final RectF mRect = new RectF();
        /**
         * Fixed at 0 and separate from the constructor's margin argument: the argument trims the
         * bitmap source rectangle, while this field sets the inset from the bounds.
         */
        public final int margin =0;
        public final BitmapShader bitmapShader;
        public final Paint paint;
        public RectF mBitmapRect;

        public CircleDrawable(Bitmap bitmap, int margin) {

            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect=new RectF(margin,margin,bitmap.getWidth()-margin,bitmap.getHeight()-margin);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);

        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void draw(Canvas canvas) {
            // Corner radii of half the width and height round the rectangle into an ellipse, a
            // circle when the bounds are square.
            canvas.drawRoundRect(mRect,mRect.width()/2,mRect.height()/2,paint);
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
            Matrix matrix=new Matrix();
            // FILL scales each axis independently, so the region can be stretched. For a 200x100
            // bitmap with margin 10 the source is (10,10,190,90); with 80x80 bounds the shader
            // scales x by 80/180 and y by 80/80.
            matrix.setRectToRect(mBitmapRect,mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(matrix);
        }

    }
}
