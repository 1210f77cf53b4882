/*
 * Runs one HTTP download request for the downloader through the platform HttpRequest client and
 * feeds its status, headers and body back through the inherited connection callback. execute
 * builds the request from the inherited URL, proxy, timeouts, headers, method and post body, sends
 * it, then copies the status code and headers into the inherited fields. After that it either
 * defers to the redirect handler or passes the body stream to readContentStream. cancel may run on
 * another thread: it interrupts the thread stored by execute. safeClose releases the stream and
 * the request on every exit path.
 */
package com.uc.platform.base.service.download;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.uc.browser.download.downloader.impl.connection.AbsConnection;
import com.uc.browser.download.downloader.impl.connection.ConnectionUtil;
import com.uc.browser.download.downloader.impl.connection.HttpDefine;
import com.uc.browser.download.downloader.impl.connection.IConnection;
import com.uc.browser.download.downloader.impl.util.HttpUtil;
import com.uc.platform.base.service.net.HttpHeaders;
import com.uc.platform.base.service.net.HttpProxy;
import com.uc.platform.base.service.net.HttpRequest;
import com.uc.platform.base.service.net.HttpRequestInfo;
import com.uc.platform.base.service.net.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.Map;

/**
 * Extends AbsConnection, from which it reads the request settings (mUrl, mReqHeaders,
 * mRequestMethod, mPostBody, timeouts, proxy) and into which it writes the response fields
 * (mResponseCode, mRspHeaders, mContentLength).
 */
public class BaseNetworkConnection extends AbsConnection {

    /**
     * Fallback used when the inherited connect timeout is zero or negative, so 30 s.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    /**
     * Fallback used when the inherited read timeout is zero or negative, so 90 s.
     */
    private static final int READ_TIMEOUT = 90 * 1000;

    private InputStream mInputStream;
    private HttpRequest mRequest;
    private HttpResponse mResponse;
    /**
     * Volatile because execute sets and clears it on the worker thread while cancel reads it from
     * another thread.
     */
    private volatile Thread mThread;

    /**
     * Create a connection.
     *
     */
    public BaseNetworkConnection(IConnection.IConnectionCallback callback) {
        super(callback);
    }

    /**
     * If the URL cannot be parsed, this returns before adding any header, including the caller's
     * own.
     */
    private void applyHeaders(String urlStr, HttpRequestInfo.Builder builder) {
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException me) {
            me.printStackTrace();
            return;
        }

        String userInfo = url.getUserInfo();
        // Credentials in the URL, such as user:pass@host, become a Basic Authorization header
        // unless the caller already supplied one.
        if (!TextUtils.isEmpty(userInfo)) {
            if (!mReqHeaders.containsKey("Authorization")) {
                builder.addHeader("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(), Base64.NO_WRAP));
            }
        }

        if (mReqHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : mReqHeaders.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
                logd("applyHeader", entry.getKey() + " : " + entry.getValue());
            }
        }

        // Each default below is added only when the caller's headers lack that name, so caller
        // values always win.
        if (TextUtils.isEmpty(HttpUtil.getHeaderValue("Connection", mReqHeaders))) {
            logd("applyHeader", "add Keep-Alive");
            builder.addHeader("Connection", "Keep-Alive");
        }

        if (TextUtils.isEmpty(HttpUtil.getHeaderValue("Accept-Encoding", mReqHeaders))) {
            builder.addHeader("Accept-Encoding", "identity");
        }

        if (TextUtils.isEmpty(HttpUtil.getHeaderValue("Accept-Charset", mReqHeaders))) {
            builder.addHeader("Accept-Charset", "utf-8");
        }

        if (TextUtils.isEmpty(HttpUtil.getHeaderValue("Accept", mReqHeaders))) {
            builder.addHeader("Accept",
                    "multipart/mixed,text/html,image/png,image/jpeg,image/gif,image/x-xbitmap,application/vnd.oma.dd+xml,*/*");
        }
    }

    /**
     * Accepts "host:port" or a bare "host". For example "proxy:8080" gives host "proxy" and port
     * 8080, and "proxy" alone gives port 80.
     */
    private void configProxy(HttpRequestInfo.Builder builder, String proxy) {
        if (TextUtils.isEmpty(proxy)) {
            return;
        }

        String proxyName = null;
        int proxyPort = 80;
        int index = proxy.indexOf(":");
        try {
            if (index > 0) {
                proxyName = proxy.substring(0, index);
                // A port that is not a number throws here and is caught below, so no proxy is set.
                proxyPort = Integer.parseInt(proxy.substring(index + 1));
            } else {
                proxyName = proxy;
            }

            // A port of zero or less leaves the request without a proxy.
            if (!TextUtils.isEmpty(proxyName) && proxyPort > 0) {
                builder.proxy(new HttpProxy(proxyName, proxyPort));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void configureConnection(HttpRequestInfo.Builder builder) {
        int connectTimeout = mConnectTimeout <=0 ? CONNECT_TIMEOUT : mConnectTimeout;
        builder.connectTimeout(connectTimeout);

        int readTimeout = mReadTimeout <=0 ? READ_TIMEOUT : mReadTimeout;
        builder.readTimeout(readTimeout);
    }

    /**
     * A missing header makes parseLong(null) throw, so absent and unparseable values both return
     * defaultValue.
     */
    private long getRespHeaderLong(String key, long defaultValue) {
        String value = mResponse.getHeaderValue(key);
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    private String getRespHeaderString(String key, String defaultValue) {
        String value = mResponse.getHeaderValue(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    /**
     * read response headers, will called when connected ok.
     */
    private void readResponseHeaders() throws IOException {
        // statusCode failures are rethrown as IOException types, so execute reports them through
        // its IOException branch with a computed error code.
        try {
            mResponseCode = mResponse.statusCode();
        } catch (IndexOutOfBoundsException e) {
            String msg = "getResponseCode error:IndexOutOfBoundsException url:" + mUrl;
            logd("readRespHeader", msg);
            throw new IOException(msg);
        } catch (NullPointerException npe) {
            // Stays -1 when the response carries no error object.
            int errorCode = -1;
            if (mResponse.error() != null) {
                errorCode = mResponse.error().errorCode();
            }
            String msg = "getResponseCode npe， url:" + mUrl + " " + npe.getMessage() + " errorCode:" + errorCode;
            logd("readRespHeader", msg);
            throw new SocketException(msg);
        }

        if (mResponse.responseHeaders() != null) {
            // response headers
            mResponse.responseHeaders().iterator(new HttpHeaders.HeaderIter() {
                @Override public void header(String name, String value) {
                    if (!TextUtils.isEmpty(name)) {
                        mRspHeaders.put(name, value);
                        logd("readRespHeader", name + " : " + value);
                    }
                }
            });
        }

        // get content length from the Content-Length header.
        long contentLength = getRespHeaderLong("Content-Length", -1);
        mContentLength = contentLength;

        // http Content-Range from response headers
        String contentRange = getRespHeaderString("Content-Range", "");
        HttpUtil.ContentRange contentRangeInfo = HttpUtil.parseContentRange(contentRange);
        // A Content-Range such as "bytes 0-99/1000" would supply the total file size, kept apart
        // from the Content-Length of this response.
        if (contentRangeInfo != null) {
            // set content-length from "Content-Range" range size.
            mLengthFromContentRange = contentRangeInfo.fileSize;
        }

        logd("readRespHeader", "code:"+mResponseCode+" contentLength:"+contentLength+" contentRangeLength:"+mLengthFromContentRange);

        // delete ContentLength if its Content-Encoding is gzip
        String encoding = HttpUtil.getHeaderValue("Content-Encoding", mRspHeaders);
        // For a gzip body the Content-Length value is not used as the body length, so it is reset
        // to unknown (-1).
        if ("gzip".equalsIgnoreCase(encoding)) {
            mContentLength = -1;
        } else if(!TextUtils.isEmpty(encoding)) {
            logd("readRespHeader", "Unkown content encoding: " + encoding);
        }
    }

    /**
     * Closes the stream, then cancels the request, and nulls each one, so a second call does
     * nothing. execute calls it from doRealCancel and again in finally.
     */
    private void safeClose() {
        if (mInputStream != null) {
            logd("safeClose", null);
            try {
                mInputStream.close();
            } catch(Exception e) {
                logd("safeClose", "exp:" + e);
                e.printStackTrace();
            }
            mInputStream = null;
        }

        if (mRequest != null) {
            try {
                mRequest.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRequest = null;
        }
    }

    private void setRequestMethodAndPostData(HttpRequestInfo.Builder builder) throws IOException {
        if (mRequestMethod == HttpDefine.RequestMethod.GET) {
            builder.method("GET");
        } else if (mRequestMethod == HttpDefine.RequestMethod.POST) {
            builder.method("POST");

            // An empty or null body sends a POST with no upload and no Content-Length header.
            if (mPostBody != null && mPostBody.length > 0) {
                builder.addHeader("Content-Length", String.valueOf(mPostBody.length));
                builder.upload(mPostBody);
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();

        // Reads the field once into a local, because execute's finally block can null it at any
        // moment.
        Thread thread = mThread;
        logd("cancel", "thread:" + thread);
        if (thread != null) {
            mThread = null;
            // Interrupt wakes the worker if it is blocked in execute or readContentStream. The
            // failure that may follow is not reported as an error, since isCanceled then holds.
            thread.interrupt();
        }
    }

    @Override
    public void doRealCancel() {
        logd("doRealCancel", null);
        safeClose();
    }

    @Override
    public void execute() {
        try {
            logd("execute", " proxy:" + mConnectionProxy);

            // Saved so that cancel can interrupt this thread.
            mThread = Thread.currentThread();

            HttpRequest.Builder builder = new HttpRequest.Builder();
            builder.url(mUrl);

            // config HTTPS mode, verify https certificates
            builder.ignoreSSLError(false);

            // config HTTP2.0 spec
            builder.disableHttp2(true);

            // disable the check of headers when content length mismatch
            builder.disableContentMismatchCheck(true);

            // config proxy
            configProxy(builder, mConnectionProxy);

            // config time out
            configureConnection(builder);

            // apply headers
            applyHeaders(mUrl, builder);

            // method & post body
            setRequestMethodAndPostData(builder);

            // Checked before build, so a connection cancelled during setup never sends a request.
            if (isCanceled()) {
                // stop on cancel, doing nothing
                doRealCancel();
                return;
            }

            mRequest = builder.build();
            long start = SystemClock.uptimeMillis();
            // send request and get response
            mResponse = mRequest.execute();
            // read response headers
            readResponseHeaders();
            logd("execute", "resp cost:" + (SystemClock.uptimeMillis() - start));

            // cancelled, doing nothing
            if (mState == IConnection.State.CANCEL) {
                doRealCancel();
                return;
            }

            mState = IConnection.State.RECEIVING;

            // The "Location" header is passed on as the redirect target. It may be null when the
            // response has no such header.
            String redictUrl = HttpUtil.getHeaderValue("Location", mRspHeaders);
            // check whether redirect ?
            if (mRedirectHandler.checkRedirect(mResponseCode, mUrl, redictUrl, this)) {
                // redirect
                return;
            }

            // check response & get receive task
            if (mCallback.onConnectionResponse()) {
                if (mResponse.responseBody() != null && mResponse.responseBody().syncBodyStream() != null) {
                    mInputStream = mResponse.responseBody().syncBodyStream();
                    // receive data
                    readContentStream(mInputStream);

                    if (isCanceled()) {
                        doRealCancel();
                        return;
                    }

                    mCallback.onConnectionReceiveFinished(this);
                } else {
                    if (!isCanceled()) {
                        // Error code 814 is reported when the response has no readable body
                        // stream.
                        mCallback.onConnectionError(814, "empty body");
                    }
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Every error branch stays silent when cancelled, so the finally block's
            // onConnectionCanceled is then the only report.
            if (!isCanceled()) {
                mCallback.onConnectionError(803, "urlc malf url:" + e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!isCanceled()) {
                mCallback.onConnectionError(ConnectionUtil.determineErrorCode(e), "urlc ioe:" + e.getMessage());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (!isCanceled()) {
                mCallback.onConnectionError(814, "urlc ille:" + e);
            }
        } finally {
            // Runs on every exit, including a redirect or an error. It clears the thread before
            // closing, so a later cancel finds nothing to interrupt.
            mThread = null;
            safeClose();
            if (isCanceled()) {
                mCallback.onConnectionCanceled(this);
            }
        }
    }

}
