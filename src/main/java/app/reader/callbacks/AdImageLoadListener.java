/*
 * Image-loading callback for an advertisement. When the ad image finishes loading, it becomes the
 * background of the download screen's root layout. That layout is reached through the
 * AdvertisementLoadListener that created this callback.
 */
package app.reader.callbacks;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.dramelor.sdk.image.core.assist.FailReason;

import app.image.core.listener.ImageLoadingListener;

// 辅助类：广告图片加载监听器
public class AdImageLoadListener implements ImageLoadingListener {
    public final AdvertisementLoadListener loadListener;

    public AdImageLoadListener(AdvertisementLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    /**
     * The start, cancel and failure callbacks do nothing, so a failed load leaves the root
     * layout's background as it was.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        BitmapDrawable drawable = new BitmapDrawable(loadedImage);
        loadListener.activity.rootLayout.setBackground(drawable);
    }
}
