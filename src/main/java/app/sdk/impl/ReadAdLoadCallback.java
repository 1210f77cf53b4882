/*
 * Adapts the reading-page advertisement response to an OnLoadListener. The single data object is
 * wrapped in a one-element list, so listeners that expect lists can take it.
 */
package app.sdk.impl;

import app.http.HttpCallback;

import com.lzy.okgo.model.Response;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.AdvertisementBeanRead;

import java.util.ArrayList;

public class ReadAdLoadCallback extends HttpCallback<AdvertisementBeanRead> {
    public final SdkApiImpl sdkApi;
    public final OnLoadListener listener;

    public ReadAdLoadCallback(SdkApiImpl sdkApi, OnLoadListener listener) {
        this.sdkApi = sdkApi;
        this.listener = listener;
    }

    @Override
    public void onError(String msg) {
        if (listener != null) {
            // The error message is not forwarded; the listener gets an empty string.
            listener.onLoadError("");
        }
    }

    @Override
    public void onSuccess(Response<AdvertisementBeanRead> response) {
        if (listener != null) {
            if (response.body() != null && response.body().getData() != null) {
                // A new list holds just this one object, and the count passed is always 1.
                ArrayList list = new ArrayList<>();
                list.add(response.body().getData());
                listener.onLoadSucceed(list, 1);
            } else {
                // A missing body or missing data is reported with a fixed failure message.
                listener.onLoadError("获取失败");
            }
        }
    }
}
