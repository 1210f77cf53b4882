package app.reader.sdk.image.loader;

import android.widget.ImageView;

import app.image.core.ImageLoader;

/**
 * Shows a journal cover through the SDK's image loader.
 */
public class ImageLoadHelper {

    private static final ImageLoadHelper INSTANCE = new ImageLoadHelper();

    public static ImageLoadHelper getInstance() {
        return INSTANCE;
    }

    public void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().display(url, imageView);
    }
}
