// Stand-in for the UI kit's rounded-rectangle clip feature (outside SDK).
package com.taobao.uikit.feature.features;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class RoundRectFeature extends AbsFeature<ImageView> {
    private float radiusX;
    private float radiusY;

    public float getRadiusX() {
        return radiusX;
    }

    public float getRadiusY() {
        return radiusY;
    }

    public void setRadiusX(float radiusX) {
        this.radiusX = radiusX;
    }

    public void setRadiusY(float radiusY) {
        this.radiusY = radiusY;
    }

    @Override
    public void setHost(ImageView host) {
        super.setHost(host);
        host.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The larger of the two radii rounds both axes here; the real feature draws
                // elliptical corners from radiusX and radiusY.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Math.max(radiusX, radiusY));
            }
        });
        host.setClipToOutline(true);
    }
}
