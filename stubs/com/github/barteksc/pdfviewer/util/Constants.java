// Stand-in for barteksc android-pdf-viewer's Constants: the viewer's shared render settings.
package com.github.barteksc.pdfviewer.util;

public class Constants {
    public static float THUMBNAIL_RATIO = 0.3f;

    public static class Cache {
        public static int CACHE_SIZE = 120;
    }
}
