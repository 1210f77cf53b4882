/*
 * Runs one HTTP request for the downloader. execute opens the connection with proxy, timeouts,
 * method and headers, and sends any POST body. It then reads status and headers into the shared
 * AbsConnection fields, lets RedirectHandler claim the answer, and streams the body only when the
 * callback accepts the response. Cancellation is checked between steps, and doRealCancel, which
 * closes the stream and disconnects, runs in the finally block on every path. Errors become
 * onConnectionError codes unless the request was canceled, in which case onConnectionCanceled is
 * reported instead.
 */
package com.uc.browser.download.downloader.impl.connection;

import android.text.TextUtils;

import com.uc.browser.download.downloader.impl.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The default connection: one request over java.net.HttpURLConnection, redirects followed by
 * RedirectHandler, the body read by AbsConnection.readContentStream.
 */
public class UrlConnection extends AbsConnection {
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 90 * 1000;
    /**
     * volatile so that a doRealCancel call on another thread sees the connection execute stored.
     */
    private volatile HttpURLConnection mConnection;
    private InputStream mInputStream;

    public UrlConnection(IConnectionCallback callback) {
        super(callback);
    }

    private HttpURLConnection open() throws IOException {
        URL url = new URL(mUrl);
        Proxy proxy = Proxy.NO_PROXY;
        if (!TextUtils.isEmpty(mConnectionProxy)) {
            // The proxy string is "host:port", for example "proxyhost:8080". Without a colon, or
            // with one in first place, the whole string is the host and port 80 is used. A
            // non-numeric port throws NumberFormatException, which execute catches as an
            // IllegalArgumentException (code 814).
            int index = mConnectionProxy.indexOf(':');
            String host = index > 0 ? mConnectionProxy.substring(0, index) : mConnectionProxy;
            int port = index > 0 ? Integer.parseInt(mConnectionProxy.substring(index + 1)) : 80;
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        }
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);
        // Redirects are not followed automatically, so each redirect response reaches execute,
        // where RedirectHandler sees its Location.
        conn.setInstanceFollowRedirects(false);
        // A timeout of 0 or less means the defaults: 30 s to connect and 90 s between reads.
        conn.setConnectTimeout(mConnectTimeout > 0 ? mConnectTimeout : CONNECT_TIMEOUT);
        conn.setReadTimeout(mReadTimeout > 0 ? mReadTimeout : READ_TIMEOUT);
        conn.setRequestMethod(mRequestMethod == HttpDefine.RequestMethod.POST ? "POST" : "GET");
        for (Map.Entry<String, String> header : mReqHeaders.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Unless the caller set Accept-Encoding, identity is requested so that HttpURLConnection
        // does not ask for a compressed body on its own.
        if (TextUtils.isEmpty(HttpUtil.getHeaderValue("Accept-Encoding", mReqHeaders))) {
            conn.setRequestProperty("Accept-Encoding", "identity");
        }
        return conn;
    }

    private void readResponseHeaders(HttpURLConnection conn) throws IOException {
        mResponseCode = conn.getResponseCode();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            // Only the first value of each named header is kept. The status line, which
            // HttpURLConnection lists under a null key, is skipped.
            if (!TextUtils.isEmpty(header.getKey()) && !header.getValue().isEmpty()) {
                mRspHeaders.put(header.getKey(), header.getValue().get(0));
            }
        }
        // -1 marks an unknown length.
        mContentLength = HttpUtil.getHeaderFieldLong(conn, "Content-Length", -1);
        HttpUtil.ContentRange range = HttpUtil.parseContentRange(HttpUtil.getHeaderValue("Content-Range", mRspHeaders));
        if (range != null) {
            // For a range answer, the whole file's size is taken from Content-Range and kept apart
            // from Content-Length, which covers only the bytes sent.
            mLengthFromContentRange = range.fileSize;
        }
        if ("gzip".equalsIgnoreCase(HttpUtil.getHeaderValue("Content-Encoding", mRspHeaders))) {
            mContentLength = -1;
        }
    }

    @Override
    public void execute() {
        try {
            // A request canceled before it starts opens nothing, but the finally block still runs
            // and reports the cancel.
            if (isCanceled()) {
                return;
            }
            HttpURLConnection conn = open();
            mConnection = conn;
            // A body is written only for a POST with a non-empty body; an empty POST goes out
            // without output.
            if (mRequestMethod == HttpDefine.RequestMethod.POST && mPostBody != null && mPostBody.length > 0) {
                conn.setDoOutput(true);
                // The write must finish before getResponseCode in readResponseHeaders, because
                // that call sends the request. try-with-resources closes the stream even if the
                // write fails.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(mPostBody);
                }
            }
            readResponseHeaders(conn);
            if (isCanceled()) {
                // A cancel that arrived during connect drops the connection here. doRealCancel
                // runs again in finally, where the cleared fields make it do nothing.
                doRealCancel();
                return;
            }
            // The state becomes RECEIVING as soon as the headers are in, before the redirect
            // check.
            mState = State.RECEIVING;
            String location = HttpUtil.getHeaderValue("Location", mRspHeaders);
            // When RedirectHandler takes the answer, execute returns without reading the body or
            // calling onConnectionResponse. The finally block still disconnects this connection.
            if (mRedirectHandler.checkRedirect(mResponseCode, mUrl, location, this)) {
                return;
            }
            // If the callback returns false, the body and onConnectionReceiveFinished are skipped,
            // and the finally block disconnects.
            if (mCallback.onConnectionResponse()) {
                mInputStream = conn.getInputStream();
                readContentStream(mInputStream);
                if (isCanceled()) {
                    doRealCancel();
                    return;
                }
                // Finish is reported only when the stream was read through and no cancel arrived
                // in the meantime.
                mCallback.onConnectionReceiveFinished(this);
            }
        } catch (MalformedURLException e) {
            if (!isCanceled()) {
                // Each catch maps its exception to an error code (803, ConnectionUtil's mapping
                // for IO errors, or 814). All of them are suppressed after a cancel, because the
                // cancel is reported in finally.
                mCallback.onConnectionError(803, "urlc malf url:" + e.getMessage());
            }
        } catch (IOException e) {
            if (!isCanceled()) {
                mCallback.onConnectionError(ConnectionUtil.determineErrorCode(e), "urlc ioe:" + e.getMessage());
            }
        } catch (IllegalArgumentException e) {
            if (!isCanceled()) {
                mCallback.onConnectionError(814, "urlc ille:" + e);
            }
        } finally {
            // Cleanup runs on every path, success included, so neither the stream nor the
            // connection outlives execute.
            doRealCancel();
            if (isCanceled()) {
                mCallback.onConnectionCanceled(this);
            }
        }
    }

    @Override
    public void doRealCancel() {
        if (mInputStream != null) {
            // Close errors are ignored, since the stream is being discarded anyway.
            try {
                mInputStream.close();
            } catch (IOException ignored) {
            }
            mInputStream = null;
        }
        // The field is copied to a local, so a concurrent call that nulls it cannot cause a null
        // dereference between the check and disconnect.
        HttpURLConnection conn = mConnection;
        if (conn != null) {
            conn.disconnect();
            mConnection = null;
        }
    }
}
