/*
 * Chooses how a splash bitmap is scaled inside its view by comparing aspect ratios. The short
 * overload passes zero fallbacks to the full one. The full one uses fallback dimensions when the
 * view has not been measured and returns FIT_CENTER for any unusable size.
 */
package com.briretec.llm.assistant.launch;

public final class SplashDisplayHelper {

    private SplashDisplayHelper() {
    }

    public static ScaleMode resolveScaleMode(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        return resolveScaleMode(
                viewWidth,
                viewHeight,
                0,
                0,
                bitmapWidth,
                bitmapHeight
        );
    }

    public static ScaleMode resolveScaleMode(int viewWidth,
                                             int viewHeight,
                                             int fallbackViewWidth,
                                             int fallbackViewHeight,
                                             int bitmapWidth,
                                             int bitmapHeight) {
        // A view size of zero or less, as before layout, is replaced by the fallback.
        int resolvedViewWidth = viewWidth > 0 ? viewWidth : fallbackViewWidth;
        int resolvedViewHeight = viewHeight > 0 ? viewHeight : fallbackViewHeight;
        if (resolvedViewWidth <= 0
                || resolvedViewHeight <= 0
                || bitmapWidth <= 0
                || bitmapHeight <= 0) {
            return ScaleMode.FIT_CENTER;
        }

        float viewRatio = resolvedViewWidth / (float) resolvedViewHeight;
        float bitmapRatio = bitmapWidth / (float) bitmapHeight;
        // A bitmap proportionally narrower than the view gets FIT_END, while equal or wider ratios
        // get FIT_CENTER. For example, 1080x2400 (0.45) in a 1080x1920 view (0.5625) gives
        // FIT_END.
        if (bitmapRatio < viewRatio) {
            return ScaleMode.FIT_END;
        }
        return ScaleMode.FIT_CENTER;
    }

    public enum ScaleMode {
        FIT_CENTER,
        FIT_END,
    }
}
