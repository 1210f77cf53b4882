/*
 * Pairs the request settings with the service that runs them. A service given through the builder
 * is used; otherwise the platform's HTTP client is fetched on first use and kept. The service
 * stores its connection here with setTag and reads isCanceled to report the outcome, so cancel can
 * reach the connection. The nested Builder makes build, execute and enqueue of
 * HttpRequestInfo.Builder create a request of this class.
 */
package com.uc.platform.base.service.net;

import com.uc.platform.base.PlatformInnerAPI;

/** One request, carried out by the platform's HTTP service unless another is given. */
public class HttpRequest {
    private final HttpRequestInfo mInfo;
    private IHttpService mService;
    /**
     * Volatile because the thread running the request reads it while cancel may be called from
     * another thread.
     */
    private volatile boolean mCanceled;
    private volatile Object mTag;

    /**
     * Package-private, so requests come from the Builder. service may be null.
     */
    HttpRequest(HttpRequestInfo info, IHttpService service) {
        mInfo = info;
        mService = service;
    }

    public HttpRequestInfo info() {
        return mInfo;
    }

    private IHttpService service() {
        if (mService == null) {
            // Fetched once and cached, and later calls reuse it.
            mService = PlatformInnerAPI.httpClient();
        }
        return mService;
    }

    public HttpResponse execute() {
        return service().execute(this);
    }

    public HttpRequest enqueue(HttpCallback callback) {
        service().enqueue(this, callback);
        return this;
    }

    public void cancel() {
        // The flag is set before the service call, so an error caused by the disconnect is already
        // reported as a cancel.
        mCanceled = true;
        service().cancel(this);
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** What the service keeps with the request while it runs (its connection). */
    public Object tag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public static class Builder extends HttpRequestInfo.Builder {
        /**
         * Set through service(...); null means the platform client is used.
         */
        private IHttpService mService;

        public Builder() {
            setRequestBuilder(new HttpRequestInfo.Builder.IRequestBuilder() {
                @Override
                public HttpRequest enqueue(HttpCallback callback) {
                    return build().enqueue(callback);
                }

                @Override
                public HttpResponse execute() {
                    return build().execute();
                }

                @Override
                public HttpRequest build() {
                    // Each call builds a new request from the current settings, so execute and
                    // enqueue on the builder each make their own.
                    return new HttpRequest(buildInfo(), mService);
                }

                @Override
                public HttpRequestInfo.Builder.IRequestBuilder service(IHttpService service) {
                    mService = service;
                    return this;
                }
            });
        }
    }
}
