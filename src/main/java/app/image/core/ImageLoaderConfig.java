/*
 * Holds the image loader's settings, built with Builder and read by ImageLoader.init: the context,
 * the options used when a call passes none, and the thread count. Values not set on the builder
 * keep its defaults, which are options built with nothing set and three threads.
 */
package app.image.core;

import android.content.Context;

import app.image.cache.disc.naming.ImageNameGenerator;

import com.dramelor.sdk.image.core.assist.QueueProcessingType;

/**
 * Set-up of the image loader: context, default options, number of loader threads.
 */
public class ImageLoaderConfig {
    public final Context context;
    public final ImageOptions defaultOptions;
    public final int threadPoolSize;

    ImageLoaderConfig(Builder builder) {
        context = builder.context;
        defaultOptions = builder.defaultOptions;
        threadPoolSize = builder.threadPoolSize;
    }

    public static class Builder {
        final Context context;
        ImageOptions defaultOptions = new ImageOptions.Builder().build();
        int threadPoolSize = 3;

        public Builder(Context context) {
            // Keeps the application context, so the config does not hold on to the activity that
            // built it.
            this.context = context.getApplicationContext();
        }

        public Builder defaultDisplayImageOptions(ImageOptions options) {
            defaultOptions = options;
            return this;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public Builder enableMemoryCache() {
            return this;
        }

        public Builder diskCacheFileNameGenerator(ImageNameGenerator generator) {
            return this;
        }

        public Builder tasksProcessingType(QueueProcessingType type) {
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
