package app.photoview;

import android.content.Context;
import android.view.View;

import com.taobao.ecoupon.view.photoview.PhotoViewAttacher;

/**
 * The zoomable image of the reader's photo gallery: the app's PhotoView, whose taps reach the
 * view's click listener.
 */
public class PhotoView extends com.taobao.ecoupon.view.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                performClick();
            }
        });
    }
}
