/*
 * Holds one of two outcomes: a status with headers and body, or an Error when no status came back.
 * Each constructor leaves the other outcome's fields null, so callers check error() before
 * statusCode() or the body.
 */
package com.uc.platform.base.service.net;

import java.io.InputStream;

/** The answer to a request: status, headers, body stream, or the error that stopped it. */
public class HttpResponse {
    /**
     * SysHttpService uses code -2 for a cancelled request and -1 for any other failure.
     */
    public static class Error {
        private final int mErrorCode;
        private final String mMessage;

        public Error(int errorCode, String message) {
            mErrorCode = errorCode;
            mMessage = message;
        }

        public int errorCode() {
            return mErrorCode;
        }

        public String message() {
            return mMessage;
        }
    }

    public static class Body {
        private final InputStream mStream;

        public Body(InputStream stream) {
            mStream = stream;
        }

        public InputStream syncBodyStream() {
            return mStream;
        }
    }

    /**
     * An Integer so that an error response can have no status.
     */
    private final Integer mStatusCode;
    private final HttpHeaders mHeaders;
    private final Body mBody;
    private final Error mError;

    /**
     * body may be null, for example when the error stream SysHttpService passes is null.
     */
    public HttpResponse(int statusCode, HttpHeaders headers, InputStream body) {
        mStatusCode = statusCode;
        mHeaders = headers;
        mBody = new Body(body);
        mError = null;
    }

    public HttpResponse(Error error) {
        mStatusCode = null;
        mHeaders = null;
        mBody = null;
        mError = error;
    }

    /** Throws NullPointerException when the request failed before a status came back. */
    public int statusCode() {
        // The throw comes from unboxing a null Integer.
        return mStatusCode;
    }

    public Error error() {
        return mError;
    }

    public HttpHeaders responseHeaders() {
        return mHeaders;
    }

    /**
     * Returns null for a response without headers, such as an error, or when the name is absent.
     */
    public String getHeaderValue(String name) {
        return mHeaders == null ? null : mHeaders.get(name);
    }

    public Body responseBody() {
        return mBody;
    }
}
