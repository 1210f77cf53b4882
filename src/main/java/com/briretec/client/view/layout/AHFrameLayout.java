/*
 * Clips the frame and its children to a rounded outline with a 12 dp radius in pixels.
 * setHideRadiusSide picks the edge that the outline pushes outward and asks for the outline again.
 */
package com.briretec.client.view.layout;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A frame with rounded corners (12 dp); one side can be left square: 0 left, 1 top, 2 right,
 * 3 bottom, any other value none.
 */
public class AHFrameLayout extends FrameLayout {

    private final float radius;
    private int hideRadiusSide = -1;

    public AHFrameLayout(Context context) {
        this(context, null);
    }

    public AHFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The offset is the radius cut to whole pixels, while the corner radius itself
                // keeps its fraction.
                int r = (int) radius;
                int w = view.getWidth();
                int h = view.getHeight();
                switch (hideRadiusSide) {
                    case 0:
                        // Moving the rect's edge r pixels past the view's bounds puts that side's
                        // two rounded corners outside the view, so the visible corners there are
                        // square. Example: at density 3, r is 36 and the left edge starts at -36.
                        outline.setRoundRect(-r, 0, w, h, radius);
                        break;
                    case 1:
                        outline.setRoundRect(0, -r, w, h, radius);
                        break;
                    case 2:
                        outline.setRoundRect(0, 0, w + r, h, radius);
                        break;
                    case 3:
                        outline.setRoundRect(0, 0, w, h + r, radius);
                        break;
                    default:
                        outline.setRoundRect(0, 0, w, h, radius);
                        break;
                }
            }
        });
        setClipToOutline(true);
    }

    public void setHideRadiusSide(int side) {
        hideRadiusSide = side;
        // Without this the provider is not asked again, and the old shape stays.
        invalidateOutline();
    }
}
