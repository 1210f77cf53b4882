/*
 * Fetches images by URL on a thread pool and keeps them in a small memory cache. It reports each
 * load to an ImageLoadingListener through the main thread. display wraps load with a listener that
 * shows the result in an ImageView. Each view carries its URL as its tag, so a result that arrives
 * after the view was reused for another URL is dropped. init swaps in the configured default
 * options and thread count; until it runs, the built-in defaults and three threads apply.
 */
package app.image.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import app.image.core.listener.ImageLoadingListener;

import com.dramelor.sdk.image.core.assist.FailReason;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images by URL on a few background threads (through the SDK's HTTP client, so the server
 * setting applies), keeps them in memory, and shows them in image views or hands them to a
 * listener on the main thread.
 */
public class ImageLoader {

    public static final String TAG = "ImageLoader";

    private static final ImageLoader INSTANCE = new ImageLoader();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * LruCache counts entries here because sizeOf is not overridden, so it holds up to 32 bitmaps
     * whatever their size, and evicts the least recently used first.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<>(32);
    private ImageLoaderConfig config;
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Tasks queued before init stay on the pool that was current when they were queued; only later
     * loads use the new one.
     */
    public synchronized void init(ImageLoaderConfig config) {
        this.config = config;
        executor = Executors.newFixedThreadPool(config.threadPoolSize);
    }

    private ImageOptions defaults() {
        return config == null ? new ImageOptions.Builder().build() : config.defaultOptions;
    }

    public void display(String url, ImageView imageView) {
        display(url, imageView, defaults());
    }

    public void display(final String url, final ImageView imageView, final ImageOptions options) {
        // The tag marks which URL this view expects; the callbacks below compare against it, so
        // only the latest display call on a reused view can change its image.
        imageView.setTag(url);
        if (options.loadingImage != 0) {
            imageView.setImageResource(options.loadingImage);
        }
        load(url, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, android.view.View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, android.view.View view, FailReason reason) {
                // The failure image is shown only if one was set (nonzero) and the view still
                // expects this URL.
                if (java.util.Objects.equals(url, imageView.getTag()) && options.failImage != 0) {
                    imageView.setImageResource(options.failImage);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, android.view.View view, Bitmap bitmap) {
                if (!java.util.Objects.equals(url, imageView.getTag())) {
                    return;
                }
                if (options.displayer != null) {
                    options.displayer.display(bitmap, imageView);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, android.view.View view) {
            }
        });
    }

    public void loadImage(String url, ImageLoadingListener listener) {
        load(url, defaults(), listener);
    }

    private void load(final String url, final ImageOptions options, final ImageLoadingListener listener) {
        // onLoadingStarted, and on a cache hit also onLoadingComplete, run at once on the calling
        // thread; only fetched results and failures are posted to the main thread.
        listener.onLoadingStarted(url, null);
        // A null URL skips the cache and goes to fetch, which throws, so the listener gets
        // onLoadingFailed.
        Bitmap cached = url == null ? null : memory.get(url);
        if (cached != null) {
            listener.onLoadingComplete(url, null, cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = fetch(url);
                    // With caching off, every load of this URL fetches the image again.
                    if (options.cacheInMemory) {
                        memory.put(url, bitmap);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadingComplete(url, null, bitmap);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadingFailed(url, null, new FailReason(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the client of the SDK's OkGo instance. A response that is not 2xx or has no body
     * becomes an IOException such as "HTTP 404", and so does a body that BitmapFactory cannot
     * decode. The try-with-resources closes the response in every case.
     */
    private Bitmap fetch(String url) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("no image url");
        }
        Request request = new Request.Builder().url(OkGo.resolve(url)).build();
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            return bitmap;
        }
    }
}
