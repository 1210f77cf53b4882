/*
 * Extends the kit's rounded-corner feature with a border drawn as the image's foreground. Each
 * setter stores its value and rebuilds the border at once, and setHost rebuilds it for a newly
 * attached image; with no host the values are kept until one is set.
 */
package com.taobao.selvodor.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * The UI kit's rounded-rectangle clip with an optional border: the border is a rounded stroke
 * drawn over the image as the host's foreground.
 */
public class RoundRectFeature extends com.taobao.uikit.feature.features.RoundRectFeature {
    private float radiusX;
    private float radiusY;
    private int strokeColor = Color.TRANSPARENT;
    private float strokeWidth;
    private boolean strokeEnable;

    @Override
    public void setRadiusX(float radiusX) {
        super.setRadiusX(radiusX);
        // The radii are kept here as well because this class's getters read these fields.
        this.radiusX = radiusX;
        updateStroke();
    }

    @Override
    public void setRadiusY(float radiusY) {
        super.setRadiusY(radiusY);
        this.radiusY = radiusY;
        updateStroke();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateStroke();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateStroke();
    }

    public void setStrokeEnable(boolean strokeEnable) {
        this.strokeEnable = strokeEnable;
        updateStroke();
    }

    public float getRadiusX() {
        return radiusX;
    }

    public float getRadiusY() {
        return radiusY;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean getStrokeEnable() {
        return strokeEnable;
    }

    @Override
    public void setHost(ImageView host) {
        super.setHost(host);
        updateStroke();
    }

    private void updateStroke() {
        ImageView host = getHost();
        if (host == null) return;
        // Turning the stroke off or setting a width of 0 or less clears the foreground instead of
        // drawing an empty border.
        if (!strokeEnable || strokeWidth <= 0) {
            host.setForeground(null);
            return;
        }
        GradientDrawable border = new GradientDrawable();
        // One corner radius serves both axes: radiusX 8 and radiusY 12 draw corners of 12. The
        // width rounds to whole pixels, so 1.5 becomes 2.
        border.setCornerRadius(Math.max(radiusX, radiusY));
        border.setStroke(Math.round(strokeWidth), strokeColor);
        host.setForeground(border);
    }
}
