/*
 * Applies the value from the text size control by passing it to BrightnessUtil.setWindowBrightness
 * as the window brightness.
 */
package app.reader.callbacks;

import android.app.Activity;

import app.util.BrightnessUtil;

public class ReaderTextSizeRunnable implements Runnable {
    public final ReaderTextSizeListener listener;
    public final int textSize;

    public ReaderTextSizeRunnable(ReaderTextSizeListener listener, int textSize) {
        this.listener = listener;
        this.textSize = textSize;
    }

    @Override
    public void run() {
        // mContext is cast to Activity, so it must be an Activity instance or a ClassCastException
        // is thrown.
        BrightnessUtil.setWindowBrightness((Activity) listener.activity.mContext, textSize);
    }
}
