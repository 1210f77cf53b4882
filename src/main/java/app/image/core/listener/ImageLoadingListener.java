/*
 * ImageLoader calls onLoadingStarted first, then either onLoadingComplete with the bitmap or
 * onLoadingFailed with the exception wrapped in a FailReason. The view argument is null in those
 * calls.
 */
package app.image.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.dramelor.sdk.image.core.assist.FailReason;

/**
 * Steps of one image load, on the main thread.
 */
public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason reason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
