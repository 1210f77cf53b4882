/*
 * Wraps one prepared request. execute posts onBefore, enqueues the call on the shared client, and
 * when OkHttp answers, either parses the response or builds an error. Both outcomes go back to the
 * main thread through OkHttpUtils.runOnMain, so the callback never runs on OkHttp's thread, except
 * for parsing.
 */
package com.briretec.llm.assistant.http.request;

import androidx.annotation.NonNull;

import com.briretec.llm.assistant.http.OkHttpUtils;
import com.briretec.llm.assistant.http.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request, run asynchronously by execute. The callback runs on the main thread: onBefore,
 * then onResponse or onError, then onAfter. parseNetworkResponse runs on OkHttp's thread.
 */
public class RequestCall {
    private final Request request;
    /**
     * Set only by execute, so cancel does nothing before it; a second execute replaces it.
     */
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public Call getCall() {
        return call;
    }

    public <T> void execute(Callback<T> callback) {
        // A null callback becomes a no-op one, so the request still runs and its result is
        // dropped.
        final Callback<T> cb = callback == null ? Callback.CALLBACK_DEFAULT() : callback;
        // Every callback of this call receives id 0.
        final int id = 0;
        OkHttpUtils.runOnMain(() -> cb.onBefore(request, id));
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call c, @NonNull IOException e) {
                fail(cb, c, e, id);
            }

            @Override
            public void onResponse(@NonNull Call c, @NonNull Response response) {
                try {
                    // A call canceled after its response arrived is reported as an error and not
                    // parsed.
                    if (c.isCanceled()) {
                        fail(cb, c, new IOException("Canceled!"), id);
                    } else if (!response.isSuccessful()) {
                        // A non-2xx status such as 404 becomes an IOException carrying the code.
                        fail(cb, c, new IOException("request failed, response's code is : " + response.code()), id);
                    } else {
                        // Parsing runs on OkHttp's thread, so file writes don't block the UI. Any
                        // exception it throws falls to the catch below and is reported as onError.
                        T result = cb.parseNetworkResponse(response, id);
                        OkHttpUtils.runOnMain(() -> {
                            cb.onResponse(result, id);
                            cb.onAfter(id);
                        });
                    }
                } catch (Exception e) {
                    fail(cb, c, e, id);
                } finally {
                    // The body is closed on every branch after parsing returns, so
                    // parseNetworkResponse must read everything it needs before returning.
                    if (response.body() != null) response.body().close();
                }
            }
        });
    }

    private static <T> void fail(Callback<T> cb, Call c, Exception e, int id) {
        OkHttpUtils.runOnMain(() -> {
            cb.onError(c, e, id);
            cb.onAfter(id);
        });
    }

    public void cancel() {
        if (call != null) call.cancel();
    }
}
