/*
 * Reads the send-email HTTP reply as JSON and reports to an OnSendEmailListener. A transport error
 * passes the raw response body on. A parsed reply counts as success only when its code field is
 * 200.
 */
package app.sdk.impl;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dramelor.sdk.inter.OnSendEmailListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEmailCallback extends StringCallback {
    public final OnSendEmailListener listener;
    public final DramelorApiImpl api;

    public SendEmailCallback(DramelorApiImpl api, OnSendEmailListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onError(Response<String> response) {
        if (listener != null) {
            listener.onSendEmailError(response.body());
        }
    }

    @Override
    public void onSuccess(Response<String> response) {
        // A null body becomes an empty string, which the JSONObject constructor rejects, so it
        // reaches the listener as an error carrying the parse message.
        String body = response.body() == null ? "" : response.body();
        try {
            JSONObject jsonObject = new JSONObject(body);
            // optString yields an empty string when code is absent, which falls into the error
            // branch.
            String code = jsonObject.optString("code");
            // Only code "200" is passed on as success. A response with any other code is
            // reported to the listener as an error.
            if ("200".equals(code)) {
                if (listener != null) {
                    listener.onSendEmailSucceed();
                }
            } else if (listener != null) {
                listener.onSendEmailError(body);
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.onSendEmailError(e.getMessage());
            }
        }
    }
}
