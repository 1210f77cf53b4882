/*
 * Adapts the hot-word HTTP response to an OnLoadListener. A non-null body flagged as successful
 * delivers its data list, with the list's size as the count. A transport error, a missing body or
 * an unsuccessful body is reported as a load error.
 */
package app.sdk.impl;

import app.callback.HttpCallback;

import com.lzy.okgo.model.Response;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.HotWord;

public class HotWordCallback extends HttpCallback<HotWord> {
    public final OnLoadListener listener;
    public final DramelorApiImpl api;

    public HotWordCallback(DramelorApiImpl api, OnLoadListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onError(String errorMsg) {
        if (listener != null) {
            listener.onLoadError(errorMsg);
        }
    }

    @Override
    public void onSuccess(Response<HotWord> response) {
        if (response.body() != null && response.body().getSuccess()) {
            if (listener != null) {
                listener.onLoadSucceed(response.body().getData(), response.body().getData().size());
            }
        } else {
            if (listener != null) {
                listener.onLoadError("获取失败");
            }
        }
    }
}
