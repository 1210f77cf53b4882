package com.uc.browser.download.downloader.impl.data;

/**
 * A block of received bytes: data holds them, length counts the valid ones. Posted to the file
 * IO thread as a Runnable, it hands itself to its ProcessDataCallback there.
 */
public class Buffer implements Runnable {
    public interface ProcessDataCallback {
        void onProcessData(Buffer buffer);
    }

    public final byte[] data;
    public int length;
    private ProcessDataCallback mCallback;

    public Buffer(int size) {
        data = new byte[size];
    }

    public void setProcessDataCallback(ProcessDataCallback callback) {
        mCallback = callback;
    }

    @Override
    public void run() {
        ProcessDataCallback callback = mCallback;
        if (callback != null) {
            callback.onProcessData(this);
        }
    }
}
