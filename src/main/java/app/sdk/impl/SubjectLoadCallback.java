/*
 * Adapts the subject purchase response to an OnLoadListener. The body's success flag, not only the
 * presence of a body, decides between delivering the data list and reporting an error.
 */
package app.sdk.impl;

import app.http.HttpCallback;

import com.lzy.okgo.model.Response;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Buy_Subject;

public class SubjectLoadCallback extends HttpCallback<Buy_Subject> {
    public final SdkApiImpl sdkApi;
    public final OnLoadListener listener;

    public SubjectLoadCallback(SdkApiImpl sdkApi, OnLoadListener listener) {
        this.sdkApi = sdkApi;
        this.listener = listener;
    }

    @Override
    public void onError(String msg) {
        if (listener != null) {
            listener.onLoadError("");
        }
    }

    @Override
    public void onSuccess(Response<Buy_Subject> response) {
        // A null response, a missing body or a missing listener ends the call here, and an empty
        // error is sent only if a listener exists.
        if (response == null || response.body() == null || listener == null) {
            if (listener != null) {
                listener.onLoadError("");
            }
            return;
        }

        // On success, the data list and its size go to the listener; a body flagged unsuccessful
        // gives an empty error.
        if (response.body().isSuccess()) {
            listener.onLoadSucceed(response.body()
                    .getData(), response.body().getData().size());
        } else {
            listener.onLoadError("");
        }
    }
}
