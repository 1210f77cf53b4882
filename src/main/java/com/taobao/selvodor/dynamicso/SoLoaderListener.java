/*
 * Callbacks for one library's download and load progress, registered per library name.
 */
package com.taobao.selvodor.dynamicso;

public interface SoLoaderListener {
    void onDownloadProgress(float percent);

    void onDownloadSuccess();

    void onDownloadFail(String reason,String url);

    void onLoadSuccess();

    void onLoadFail(Exception exception);
}
