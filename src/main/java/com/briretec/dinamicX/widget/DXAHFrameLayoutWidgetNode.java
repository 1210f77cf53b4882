/*
 * Frame layout node with double-tap support. When the double-tap event is bound on an enabled
 * node, a GestureDetector on the view posts the double-tap event on a double tap and a separate
 * fixed event id on a confirmed single tap. All other binding, creation, measuring and rendering
 * go to the parent frame layout node.
 */
package com.briretec.dinamicX.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.widget.DXFrameLayoutWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

public class DXAHFrameLayoutWidgetNode extends DXFrameLayoutWidgetNode {

    public static final long DXAHFRAMELAYOUT_AHFRAMELAYOUT = 4435702265643372287L;
    public static final long DXAHFRAMELAYOUT_ONTABSELECT = 1579139892965335135L;
    public static final long DXAHFRAMELAYOUT_ONTABCLICK = 5327268914103406564L;
    /**
     * ONDOUBLETAP is both the event id checked in onBindEvent and the id of the event posted on a
     * double tap.
     */
    public static final long DXAHFRAMELAYOUT_ONDOUBLETAP = 2212204107279018600L;

    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHFrameLayoutWidgetNode();
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        // The touch listener is installed before super binds the event, and only when the enabled
        // flag is exactly 1.
        if (getEnabled() == 1) {
            if (eventId == DXAHFRAMELAYOUT_ONDOUBLETAP) {
                setDoubleTapListener(view);
            }
        }
        super.onBindEvent(context, view, eventId);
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

    private void setDoubleTapListener(View view) {
        if (view == null) {
            return;
        }
        // gestureDetector to get double tap
        final GestureDetector gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                DXEvent finishEvent = new DXEvent(DXAHFRAMELAYOUT_ONDOUBLETAP);
                postEvent(finishEvent);
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // take care of single tap.
                DXEvent clickEvent = new DXEvent(18903999933159L);
                postEvent(clickEvent);
                return false;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch, so the detector sees the full down and up
                // sequence, and the view's own touch handling, including its click listener, does
                // not run.
                return true;
            }
        });
    }

    /**
     * Factory for this widget node; like build(), it returns a new instance.
     */
    public static class Builder implements IDXBuilderWidgetNode {
        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHFrameLayoutWidgetNode();
        }
    }
}
