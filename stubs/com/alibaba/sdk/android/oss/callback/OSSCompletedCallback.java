// Stand-in for the Aliyun OSS Android SDK (outside): the outcome of an asynchronous request.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<R, T> {
    void onSuccess(R request, T result);

    void onFailure(R request, ClientException clientException, ServiceException serviceException);
}
