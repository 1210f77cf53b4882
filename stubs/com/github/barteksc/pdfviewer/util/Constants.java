// Stand-in for android-pdf-viewer's shared settings (not served here): the values callers set.
package com.github.barteksc.pdfviewer.util;

public class Constants {
    /** Thumbnail size relative to a page. */
    public static float THUMBNAIL_RATIO = 0.3f;

    public static class Cache {
        /** Rendered parts kept in memory. */
        public static int CACHE_SIZE = 120;
    }
}
