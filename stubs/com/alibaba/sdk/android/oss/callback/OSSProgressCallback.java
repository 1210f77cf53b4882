// Stand-in for the Aliyun OSS Android SDK (outside): hears how much of an upload has been sent.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
