package com.uc.platform.base.service.net;

/** Receives the answer of an enqueued request. */
public interface HttpCallback {
    void onResponse(HttpRequest request, HttpResponse response);
}
