// Stand-in for the UI kit's shape feature (outside SDK): circle (0) or rounded rectangle (1) clip with an
// optional border drawn as the view's foreground.
package com.taobao.uikit.feature.features;

import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class ImageShapeFeature extends AbsFeature<ImageView> {
    private int shape;
    private float cornerRadius;
    private int strokeColor;
    private float strokeWidth;
    private boolean strokeEnable;

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // One radius, the largest of the four, rounds every corner here; the real feature rounds
        // each corner by its own value.
        cornerRadius = Math.max(Math.max(topLeft, topRight), Math.max(bottomRight, bottomLeft));
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeEnable(boolean strokeEnable) {
        this.strokeEnable = strokeEnable;
    }

    @Override
    public void setHost(ImageView host) {
        super.setHost(host);
        host.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (shape == 0) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                } else {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            }
        });
        host.setClipToOutline(true);
        if (strokeEnable) {
            GradientDrawable border = new GradientDrawable();
            border.setShape(shape == 0 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            border.setCornerRadius(cornerRadius);
            border.setStroke((int) strokeWidth, strokeColor);
            host.setForeground(border);
        }
    }
}
