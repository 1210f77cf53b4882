package com.briretec.client.view.layout;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose corners can be rounded: the dialogs use it as their white container.
 */
public class AHLinearLayout extends LinearLayout {
    private float mRadius;

    public AHLinearLayout(Context context) {
        this(context, null);
    }

    public AHLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rounds all four corners by radius pixels; children are clipped to them. */
    public void setRadius(float radius) {
        mRadius = radius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
        });
        setClipToOutline(radius > 0);
        invalidate();
    }

    public float getRadius() {
        return mRadius;
    }
}
