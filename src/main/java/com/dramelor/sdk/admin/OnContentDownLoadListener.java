package com.dramelor.sdk.admin;

/**
 * Steps of an article download: start, progress, unpacked, or failed.
 */
public interface OnContentDownLoadListener {

    void onDonnLoadStart();

    void onDownLoading(long downloadDone, long max);

    void onDownLoadSucceed();

    void onDownLoadError(String errMsg);
}
