package a.b.a.f.b;

import android.widget.ImageView;

import app.image.core.ImageLoader;

/**
 * The image loader under the short name some adapters use: a(url, view[, options]) shows it.
 */
public class e_2 {

    private static final e_2 INSTANCE = new e_2();

    public static e_2 getInstance() {
        return INSTANCE;
    }

    public void a(String url, ImageView imageView) {
        ImageLoader.getInstance().display(url, imageView);
    }

    public void a(String url, ImageView imageView, d_2 options) {
        ImageLoader.getInstance().display(url, imageView, options);
    }
}
