/*
 * Holds the fixed per-load settings that ImageLoader reads. They decide whether a loaded bitmap
 * goes into the memory cache, which resource shows while loading and after a failure, and which
 * displayer, if any, replaces a plain setImageBitmap.
 */
package app.image.core;

import app.image.display.BaseDisplayer;

/**
 * How one image is shown: memory cache, placeholder and failure images, displayer.
 */
public class ImageOptions {
    public final boolean cacheInMemory;
    public final int loadingImage;
    public final int failImage;
    public final BaseDisplayer displayer;

    protected ImageOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        loadingImage = builder.loadingImage;
        failImage = builder.failImage;
        displayer = builder.displayer;
    }

    public static class Builder {
        /**
         * Defaults to false, so options built without cacheInMemory(true), the loader's fallback
         * options included, never cache.
         */
        boolean cacheInMemory;
        /**
         * Zero means no placeholder; ImageLoader only sets an image resource when the id is
         * nonzero, and the same rule holds for failImage.
         */
        int loadingImage;
        int failImage;
        BaseDisplayer displayer;

        public Builder cacheInMemory(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            return this;
        }

        public Builder displayer(BaseDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public Builder showImageOnLoading(int resId) {
            loadingImage = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            failImage = resId;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
