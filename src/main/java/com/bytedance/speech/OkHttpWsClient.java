/*
 * Adapts an OkHttp WebSocket to IWsClient. init stores the listener, and startConnection opens a
 * socket whose callbacks forward open, message, failure and closing events to it. send writes
 * binary frames and stopConnection cancels the socket. init must come before startConnection
 * because every callback calls the listener. The cancelled flag is shared between stopConnection
 * and the failure callback of that socket.
 */
package com.bytedance.speech;

import com.bytedance.speech.speechengine.net.ws.IWsClient;
import com.bytedance.speech.speechengine.net.ws.IWsListener;
import com.bytedance.speech.speechengine.net.ws.WsConnectionConfig;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class OkHttpWsClient implements IWsClient {
    public final String          logTag    = "SpeechEngine";
    public       OkHttpClient    httpClient;
    public       WebSocket       webSocket;
    public       IWsListener     listener;
    public       AtomicBoolean   cancelled = new AtomicBoolean(false);

    @Override public boolean init(IWsListener listener) {
        this.listener = listener;
        return true;
    }

    /**
     * Returns false before any connection or after stopConnection clears the socket. Otherwise
     * true only means OkHttp queued the frame.
     */
    @Override public boolean send(byte[] data) {
        if (webSocket == null) {
            return false;
        }
        return webSocket.send(ByteString.of(data));
    }

    @Override public boolean startConnection(WsConnectionConfig config) {
        // A fresh client is built for each connection with the configured timeout in milliseconds,
        // so 5000 gives a five-second connect limit.
        httpClient = new OkHttpClient.Builder()
            .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
            .build();
        // A new flag is made for each connection, so failures of the new socket are reported again.
        cancelled = new AtomicBoolean(false);
        // The callback captures this local copy, so a later startConnection that replaces the
        // field cannot change how this socket's failures are handled.
        final AtomicBoolean connectionCancelled = cancelled;

        Request.Builder builder = new Request.Builder().url(config.url);
        for (Map.Entry<String, String> entry : config.headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        // newWebSocket connects asynchronously, so the true returned below only means the attempt
        // started. Outcomes arrive through the callbacks.
        webSocket = httpClient.newWebSocket(builder.build(), new WebSocketListener() {

            @Override public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                listener.onConnected(response.message());
                logResponse(response, "websocket onConnected");
            }

            @Override public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                // Text frames are converted with the platform default charset, so the listener
                // receives only bytes.
                listener.onMessage(text.getBytes());
            }

            @Override public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                listener.onMessage(bytes.toByteArray());
            }

            @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                // Cancelling in stopConnection makes OkHttp report a failure, and this check keeps
                // that expected failure from reaching the listener as an error.
                if (connectionCancelled.get()) {
                    return;
                }
                // When there is an HTTP response, such as a rejected handshake, its status code is
                // reported. Failures without a response use 4003.
                if (response != null) {
                    listener.onError(response.code(), response.message());
                    logResponse(response, "websocket onError");
                } else {
                    if (t == null) {
                        listener.onError(4003, "Unknown okhttp failure");
                    } else {
                        listener.onError(4003, t.getMessage());
                    }
                }
            }

            @Override public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                listener.onDisconnected(reason);
            }

        });

        return true;
    }

    @Override public boolean stopConnection() {
        if (webSocket != null) {
            // The flag is set before cancel so the failure callback already sees it.
            cancelled.set(true);
            webSocket.cancel();
            webSocket = null;
        }
        return true;
    }

    private void logResponse(Response response, String tip) {
        // the log id header is read but not used
        if (response != null
            && response.headers() != null
            && response.headers().get("X-Tt-Logid") != null) {
            response.headers().get("X-Tt-Logid");
        }
    }
}
