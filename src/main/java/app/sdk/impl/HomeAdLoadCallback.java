/*
 * Adapts the home advertisement HTTP response to an OnLoadListener. It reports the data list with
 * its size on success, and passes an error message otherwise. With no listener set, both callbacks
 * do nothing.
 */
package app.sdk.impl;

import app.http.HttpCallback;

import com.lzy.okgo.model.Response;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.AdvertisementBeanHome;

public class HomeAdLoadCallback extends HttpCallback<AdvertisementBeanHome> {
    public final SdkApiImpl sdkApi;
    public final OnLoadListener listener;

    public HomeAdLoadCallback(SdkApiImpl sdkApi, OnLoadListener listener) {
        this.sdkApi = sdkApi;
        this.listener = listener;
    }

    @Override
    public void onError(String msg) {
        if (listener != null) {
            listener.onLoadError(msg);
        }
    }

    @Override
    public void onSuccess(Response<AdvertisementBeanHome> response) {
        if (listener != null) {
            if (response.body() != null && response.body().getData() != null) {
                // The count passed on is the size of the returned list.
                listener.onLoadSucceed(response.body().getData(), response.body().getData().size());
            } else {
                // A response without a body or data counts as a failure, with a fixed message.
                listener.onLoadError("获取失败");
            }
        }
    }
}
