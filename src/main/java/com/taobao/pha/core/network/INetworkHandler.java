/*
 * Performs blocking HTTP requests through HttpURLConnection and exposes the outcome as an
 * INetworkResponse. requestSync opens the connection and applies the method, timeouts and headers.
 * It then hands the body stream to DefaultNetworkResponse.onConnection, which buffers the bytes
 * and records the status and headers. getStringSync builds on requestSync and turns a 200 body
 * into a String. Exceptions are caught, so callers get a response object rather than an exception
 * and must check its status code.
 */
package com.taobao.pha.core.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public interface INetworkHandler {
    String METHOD_GET = "GET";
    String METHOD_POST = "POST";

    String getStringSync(@NonNull String url, Map<String, String> headers);
    INetworkResponse requestSync(@NonNull String url, String method, Map<String, String> headers);

    class DefaultNetworkHandler implements INetworkHandler {
        /**
         * Both timeouts are in milliseconds, 5 seconds each, and are applied per connection.
         */
        private static final int CONNECT_TIMEOUT = 5000;
        private static final int READ_TIMEOUT = 5000;

        @Override
        public String getStringSync(@NonNull String url, Map<String, String> headers) {
            INetworkResponse response = requestSync(url, METHOD_GET, headers);
            // Any status other than 200, including the 0 left by a failed request, yields null;
            // new String decodes with the platform default charset.
            if (response.getStatusCode() == 200) {
                return new String(response.getByteData());
            }
            return null;
        }

        @Override
        public INetworkResponse requestSync(@NonNull String url, String method, Map<String, String> headers) {
            // A null or empty method falls back to GET.
            if (TextUtils.isEmpty(method)) {
                method = METHOD_GET;
            }

            DefaultNetworkResponse response = new DefaultNetworkResponse();
            HttpURLConnection conn = null;

            try {
                URL connectUrl = new URL(url);
                conn = (HttpURLConnection) connectUrl.openConnection();
                conn.setRequestMethod(method);
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);

                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        if (entry == null) {
                            continue;
                        }
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // HttpURLConnection throws here for HTTP error statuses, so those land in the
                // catch with status 0, empty bytes and null headers, the same as a connection
                // failure.
                InputStream inputStream = conn.getInputStream();
                if (inputStream != null) {
                    response.onConnection(conn, inputStream);
                }
            } catch (Exception e) {
                // The exception is only printed; the untouched response is still returned.
                e.printStackTrace();
            } finally {
                // Disconnects even when onConnection never ran; onConnection also disconnects on
                // its own after a successful read.
                if (conn != null) {
                    conn.disconnect();
                }
            }


            return response;
        }
    }

    class DefaultNetworkResponse implements INetworkResponse {
        /**
         * Stays 0 until onConnection runs, which marks a request that produced no response.
         */
        int mResponseCode = 0;
        byte[] mBytes;
        Map<String, List<String>> mResponseHeaders;

        @Override
        public byte[] getByteData() {
            if (mBytes != null) {
                return mBytes;
            }
            // Returns an empty array rather than null when nothing was read.
            return new byte[0];
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return mResponseHeaders;
        }

        @Override
        public int getStatusCode() {
            return mResponseCode;
        }

        /**
         * Reads the whole stream into memory, at most 2048 bytes per read, so a 5000-byte body
         * could come as reads of 2048, 2048 and 904 bytes. A null connection leaves the response
         * unchanged.
         */
        public void onConnection(HttpURLConnection conn, InputStream inputStream) throws IOException {
            if (conn != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] byte_data = new byte[2*1024];

                int len;
                while ( (len = inputStream.read(byte_data)) != -1){
                    //write from 0
                    baos.write(byte_data,0,len);
                    baos.flush();
                }

                mBytes = baos.toByteArray();
                // The code and headers are read only after the body has been fully consumed.
                mResponseCode = conn.getResponseCode();
                mResponseHeaders = conn.getHeaderFields();
                conn.disconnect();
            }
        }
    }
}
