package com.briretec.scan.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The scan frame: a centred square with shaded surroundings and optional sides. Pinching zooms
 * the camera; a double tap reverts the zoom.
 */
public class ScaleFinderView extends View {

    public interface OnZoomOperatedListener {
        void onZoomReverted();

        void setZoom(float currentRatioZoom);

        void startContinuousZoom(float currentRatioZoom);
    }

    private final Paint shadowPaint = new Paint();
    private final Paint sidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean sideVisible = true;
    private OnZoomOperatedListener listener;
    private float zoomRatio;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public ScaleFinderView(Context context) {
        this(context, null);
    }

    public ScaleFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(0x99000000);
        sidePaint.setColor(Color.parseColor("#1E6FFF"));
        sidePaint.setStyle(Paint.Style.STROKE);
        sidePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (listener != null) listener.startContinuousZoom(zoomRatio);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomRatio = Math.max(0f, Math.min(100f, zoomRatio + (detector.getScaleFactor() - 1f) * 100f));
                if (listener != null) listener.setZoom(zoomRatio);
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomRatio = 0f;
                if (listener != null) listener.onZoomReverted();
                return true;
            }
        });
    }

    public void setOnZoomOperatedListener(OnZoomOperatedListener l) {
        listener = l;
    }

    public void setRectSideVisibility(boolean visible) {
        sideVisible = visible;
        invalidate();
    }

    public void setRectSideColor(int color) {
        sidePaint.setColor(color);
        invalidate();
    }

    public void setRectShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    /** The square the code is to be held in, 70% of the narrower side, centred. */
    public Rect getFinderRect() {
        int side = (int) (Math.min(getWidth(), getHeight()) * 0.7f);
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = getFinderRect();
        canvas.drawRect(0, 0, getWidth(), r.top, shadowPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shadowPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, shadowPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shadowPaint);
        if (sideVisible) {
            canvas.drawRect(r, sidePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= tapDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }
}
