/*
 * Adapts a JSON list response to an OnLoadListener. Failures are reported through onLoadSucceed
 * with a null list and a count of 0, never through onLoadError.
 */
package app.sdk.impl;

import app.http.HttpCallback;

import com.lzy.okgo.model.Response;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.JsonRootBean;

public class JsonLoadCallback extends HttpCallback<JsonRootBean> {
    public final SdkApiImpl sdkApi;
    public final OnLoadListener listener;

    public JsonLoadCallback(SdkApiImpl sdkApi, OnLoadListener listener) {
        this.sdkApi = sdkApi;
        this.listener = listener;
    }

    @Override
    public void onError(String msg) {
        if (listener != null) {
            // The error message is dropped; the listener sees only an empty result.
            listener.onLoadSucceed(null, 0);
        }
    }

    @Override
    public void onSuccess(Response<JsonRootBean> response) {
        if (listener != null) {
            if (response.body() != null && response.body().getData() != null) {
                // The count is the fixed value 15, not the size of the result list.
                listener.onLoadSucceed(response.body().getData().getResultList(), 15);
            } else {
                listener.onLoadSucceed(null, 0);
            }
        }
    }
}
