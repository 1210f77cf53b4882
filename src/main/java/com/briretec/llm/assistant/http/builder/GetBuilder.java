/*
 * Chained setters collect a URL and an optional tag; build checks the URL, then wraps the OkHttp
 * GET request in a RequestCall that execute can run.
 */
package com.briretec.llm.assistant.http.builder;

import com.briretec.llm.assistant.http.request.RequestCall;

import okhttp3.Request;

/** Builds a GET request from a URL and an optional tag. */
public class GetBuilder {
    private String url;
    private Object tag;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        // A missing URL fails here, before any request is built.
        if (url == null) throw new IllegalArgumentException("url can not be null.");
        Request.Builder builder = new Request.Builder().url(url).get();
        // The tag is stored on the request only when one was given.
        if (tag != null) builder.tag(tag);
        return new RequestCall(builder.build());
    }
}
