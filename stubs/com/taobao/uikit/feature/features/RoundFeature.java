// Stand-in for the UI kit's circle-clip feature (outside SDK): clips its image view to a circle.
package com.taobao.uikit.feature.features;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class RoundFeature extends AbsFeature<ImageView> {
    @Override
    public void setHost(ImageView host) {
        super.setHost(host);
        host.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        host.setClipToOutline(true);
    }
}
