/*
 * Runs each request on a new HttpURLConnection, either in execute or on a shared thread pool
 * through enqueue. execute stores the connection as the request's tag so cancel can disconnect it
 * from another thread. An IOException or RuntimeException becomes an error response instead of
 * being thrown: code -2 if the request was cancelled, -1 otherwise. enqueue delivers on the
 * request's handler if one is set, else on the pool thread.
 */
package com.uc.platform.base.service.net.sysimpl;

import com.uc.platform.base.service.net.HttpCallback;
import com.uc.platform.base.service.net.HttpHeaders;
import com.uc.platform.base.service.net.HttpProxy;
import com.uc.platform.base.service.net.HttpRequest;
import com.uc.platform.base.service.net.HttpRequestInfo;
import com.uc.platform.base.service.net.HttpResponse;
import com.uc.platform.base.service.net.IHttpService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The HTTP service over the system's HttpURLConnection. */
public class SysHttpService implements IHttpService {
    /**
     * Shared by all instances; it creates threads as needed and reuses idle ones, with no fixed
     * limit.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    @Override
    public HttpResponse execute(HttpRequest request) {
        HttpRequestInfo info = request.info();
        try {
            HttpProxy proxy = info.httpProxy();
            URL url = new URL(info.urlString());
            // With a proxy set, the connection goes through an HTTP proxy at its host and port;
            // otherwise the system default applies.
            HttpURLConnection conn = (HttpURLConnection) (proxy == null ? url.openConnection()
                    : url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host(), proxy.port()))));
            // The tag is stored before the request is sent, so cancel can disconnect a request
            // that is still connecting or reading.
            request.setTag(conn);
            conn.setRequestMethod(info.method());
            conn.setInstanceFollowRedirects(info.followRedirect());
            // A zero or negative value leaves the connection's default timeout.
            if (info.connectTimeout() > 0) {
                conn.setConnectTimeout(info.connectTimeout());
            }
            if (info.readTimeout() > 0) {
                conn.setReadTimeout(info.readTimeout());
            }
            if (info.headers() != null) {
                // setRequestProperty replaces earlier values of a name, so of repeated header
                // lines only the last is sent.
                info.headers().iterator(conn::setRequestProperty);
            }
            InputStream upload = info.uploadStream();
            if (upload != null) {
                // The upload is copied in 8 KB chunks until read returns 0 or -1. The output
                // stream is closed before the status is read.
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = upload.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            int status = conn.getResponseCode();
            HttpHeaders headers = new HttpHeaders();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                // The status line appears under a null key and is skipped. Every value is
                // appended, so repeated headers stay as separate lines.
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        headers.add(field.getKey(), value, true);
                    }
                }
            }
            // For a status of 400 or above, getInputStream would throw, so the error stream is
            // returned as the body.
            InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResponse(status, headers, body);
        } catch (IOException | RuntimeException e) {
            // String.valueOf turns a null message into the text "null".
            return new HttpResponse(new HttpResponse.Error(request.isCanceled() ? -2 : -1, String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void enqueue(final HttpRequest request, final HttpCallback callback) {
        sExecutor.execute(() -> {
            HttpResponse response = execute(request);
            // Delivery is skipped for a null callback, and for a cancelled request unless
            // callbackWhenCancel asks for it.
            if (callback != null && (!request.isCanceled() || request.info().callbackWhenCancel())) {
                if (request.info().callbackHandler() != null) {
                    // The callback runs on the handler's thread instead of the pool thread that
                    // ran the request.
                    request.info().callbackHandler().post(() -> callback.onResponse(request, response));
                } else {
                    callback.onResponse(request, response);
                }
            }
        });
    }

    @Override
    public void cancel(HttpRequest request) {
        // Does nothing until execute has stored a connection as the tag.
        Object conn = request.tag();
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).disconnect();
        }
    }
}
