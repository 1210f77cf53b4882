/*
 * Describes one HTTP request: URL, method, body stream, timeouts, headers, proxy, flags and
 * callback handler. Builder collects the settings, and buildInfo copies them into a new
 * HttpRequestInfo. build, enqueue, execute and service pass straight to an IRequestBuilder, which
 * must be set with setRequestBuilder first or they throw NullPointerException. The builder's
 * headers object is handed over by reference, so every info built from one builder shares it.
 * Defaults are GET, followRedirect true, zero timeouts and all other flags false.
 */
package com.uc.platform.base.service.net;

import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestInfo {
    public static final String GET = "GET";
    public static final String POST = "POST";

    private String mMethod;
    private HttpProxy mProxy;
    private InputStream mUploadStream;
    private int mReadTimeout;
    private int mConnectTimeout;
    private HttpUrl mUrl;

    private HttpHeaders mHeaders;
    private boolean mDisableContentMismatchCheck;
    private boolean mDisableHttp2;
    private boolean mFollowRedirect;
    private boolean mIgnoreSSLError;
    private Handler mCallbackHandler;

    private boolean mCallbackWhenCancel = false;

    public Handler callbackHandler() {
        return mCallbackHandler;
    }

    public boolean callbackWhenCancel() {
        return mCallbackWhenCancel;
    }

    public int connectTimeout() {
        return mConnectTimeout;
    }

    public boolean disableContentMismatchCheck() {
        return mDisableContentMismatchCheck;
    }

    public boolean disableHttp2() {
        return mDisableHttp2;
    }

    public boolean followRedirect() {
        return mFollowRedirect;
    }

    public String getDescribeString(boolean containHeader) {
        StringBuilder sb = new StringBuilder();

        sb.append("[RequestInfo :").append(urlString());
        if (containHeader && mHeaders != null) {
            sb.append("\r\n");
            // HttpHeaders calls back once per header; the lambda-style callback appends to the
            // same effectively final builder.
            mHeaders.iterator(new HttpHeaders.HeaderIter() {
                @Override
                public void header(String key, String value) {
                    sb.append(key).append(" : ").append(value).append("\r\n");
                }
            });
        }
        sb.append("]");

        return sb.toString();
    }

    public HttpHeaders headers() {
        return mHeaders;
    }

    public HttpProxy httpProxy() {
        return mProxy;
    }

    public boolean ignoreSSLError() {
        return mIgnoreSSLError;
    }

    /**
     * The builder already replaces blank methods with GET, so this fallback matters for instances
     * made with the implicit public constructor; it also stores GET into the field.
     */
    public String method() {
        if (TextUtils.isEmpty(mMethod)) {
            mMethod = GET;
        }
        return mMethod;
    }

    public int readTimeout() {
        return mReadTimeout;
    }

    public InputStream uploadStream() {
        return mUploadStream;
    }

    public HttpUrl url() {
        return mUrl;
    }

    /**
     * Returns "" rather than null when no URL was set, so getDescribeString never prints "null".
     */
    public String urlString() {
        if (mUrl == null)
            return "";
        return mUrl.url();
    }

    public static class Builder {
        private String method = GET;
        private IRequestBuilder requestBuilder;
        private InputStream upStream;
        private int readTimeout;
        private int connectTimeout;
        private HttpUrl url;
        private HttpProxy proxy;
        private boolean disableContentMismatchCheck;
        private boolean disableHttp2;
        private boolean ignoreSSLError;
        private boolean callbackWhenCancel;
        private Handler callbackHandler;

        /**
         * Created once per builder; buildInfo passes this same instance to every info it creates.
         */
        private HttpHeaders headers = new HttpHeaders();
        private boolean followRedirect = true;

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        /**
         * An empty map returns early; a null map throws from headers.size(). Entries go through
         * the three-argument add with append false, unlike addHeader(name, value).
         */
        public Builder addHeaders(HashMap<String, String> headers) {
            if (this.headers == null || headers.size() == 0)
                return this;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                addHeader(entry.getKey(), entry.getValue(), false);
            }
            return this;
        }

        /**
         * requestBuilder stays null until setRequestBuilder is called, so calling this earlier
         * throws NullPointerException.
         */
        public HttpRequest build() {
            return requestBuilder.build();
        }

        /**
         * Copies field by field; the upload stream, proxy, handler and headers are shared
         * references, not copies.
         */
        public HttpRequestInfo buildInfo() {
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo();
            httpRequestInfo.mUrl = url;
            httpRequestInfo.mMethod = method;
            httpRequestInfo.mUploadStream = upStream;
            httpRequestInfo.mReadTimeout = readTimeout;
            httpRequestInfo.mConnectTimeout = connectTimeout;
            httpRequestInfo.mDisableContentMismatchCheck = disableContentMismatchCheck;
            httpRequestInfo.mDisableHttp2 = disableHttp2;
            httpRequestInfo.mIgnoreSSLError = ignoreSSLError;
            httpRequestInfo.mHeaders = headers;
            httpRequestInfo.mFollowRedirect = followRedirect;
            httpRequestInfo.mProxy = proxy;
            httpRequestInfo.mCallbackHandler = callbackHandler;
            httpRequestInfo.mCallbackWhenCancel = callbackWhenCancel;
            return httpRequestInfo;
        }

        public Builder callBackWhenCancel(boolean callBackWhenCancel) {
            this.callbackWhenCancel = callBackWhenCancel;
            return this;
        }

        public Builder callbackHandler(Handler callbackHandler) {
            this.callbackHandler = callbackHandler;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder contentType(String contentType) {
            this.addHeader("Content-Type", contentType);
            return this;
        }

        public Builder disableContentMismatchCheck(boolean disableContentMismatchCheck) {
            this.disableContentMismatchCheck = disableContentMismatchCheck;
            return this;
        }

        public Builder disableHttp2(boolean disableHttp2) {
            this.disableHttp2 = disableHttp2;
            return this;
        }

        public HttpRequest enqueue(HttpCallback callback) {
            return requestBuilder.enqueue(callback);
        }

        public HttpResponse execute() {
            return requestBuilder.execute();
        }

        public Builder followRedirect(boolean followRedirect) {
            this.followRedirect = followRedirect;
            return this;
        }

        public Builder ignoreSSLError(boolean ignoreSSLError) {
            this.ignoreSSLError = ignoreSSLError;
            return this;
        }

        /**
         * Null, empty or whitespace-only input becomes GET; any other value is stored as given,
         * including its case and surrounding spaces.
         */
        public Builder method(String httpMethod) {
            if (httpMethod == null || TextUtils.isEmpty(httpMethod.trim()))
                httpMethod = GET;
            method = httpMethod;
            return this;
        }

        public Builder proxy(HttpProxy httpProxy) {
            proxy = httpProxy;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public IRequestBuilder requestBuilder() {
            return requestBuilder;
        }

        /**
         * Returns the delegate rather than this Builder, so any chained calls continue on the
         * IRequestBuilder.
         */
        public IRequestBuilder service(IHttpService service) {
            return requestBuilder.service(service);
        }

        public void setRequestBuilder(IRequestBuilder requestBuilder) {
            this.requestBuilder = requestBuilder;
        }

        public Builder upload(InputStream inputStream) {
            upStream = inputStream;
            return this;
        }

        /**
         * ByteArrayInputStream reads the array in place, so later changes to it show in the body;
         * null bytes throw NullPointerException.
         */
        public Builder upload(byte[] bytes) {
            upStream = new ByteArrayInputStream(bytes);
            return this;
        }

        public Builder url(String url) {
            this.url = HttpUrl.get(url);
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.addHeader("User-Agent", userAgent);
            return this;
        }

        public Builder addHeader(String name, String value, boolean append) {
            headers.add(name, value, append);
            return this;
        }

        /**
         * Transport side that actually builds, sends or queues the request; the Builder only
         * forwards to it.
         */
        public interface IRequestBuilder {
            HttpRequest enqueue(HttpCallback callback);

            HttpResponse execute();

            HttpRequest build();

            IRequestBuilder service(IHttpService service);
        }
    }
}
