/*
 * Links a SpeechBridge and an IWsClient in both directions. dispatch turns numeric commands with
 * byte payloads into client calls. As the client's listener, the relay turns socket events into
 * onNetEvent calls tagged with the connection id. Commands return false without a client, and
 * events are dropped without a bridge or when the id is -1.
 */
package com.bytedance.speech;

import com.bytedance.speech.speechengine.bridge.SpeechBridge;
import com.bytedance.speech.speechengine.net.ws.IWsClient;
import com.bytedance.speech.speechengine.net.ws.IWsListener;
import com.bytedance.speech.speechengine.net.ws.WsConnectionConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class WsEventRelay implements IWsListener {
    public SpeechBridge  bridge;
    public long          connectionId;
    public IWsClient     client;

    public void setConnectionId(long connId) {
        connectionId = connId;
    }

    @Override public void onConnected(String msg) {
        // An id of -1 marks no connection. Null text becomes empty so that getBytes cannot fail.
        // The same guard repeats in each callback, with event codes 10 to 13.
        if (bridge == null || connectionId == -1) {
            return;
        }
        if (msg == null) {
            msg = "";
        }
        bridge.onNetEvent(connectionId, 10 /* connected */, 0, msg.getBytes());
    }

    @Override public void onDisconnected(String msg) {
        if (bridge == null || connectionId == -1) {
            return;
        }
        if (msg == null) {
            msg = "";
        }
        bridge.onNetEvent(connectionId, 11 /* disconnected */, 0, msg.getBytes());
    }

    @Override public void onError(int code, String msg) {
        if (bridge == null || connectionId == -1) {
            return;
        }
        if (msg == null) {
            msg = "";
        }
        bridge.onNetEvent(connectionId, 13 /* error */, code, msg.getBytes());
    }

    @Override public void onMessage(byte[] data) {
        if (bridge == null || connectionId == -1) {
            return;
        }
        if (data == null) {
            data = new byte[0];
        }
        bridge.onNetEvent(connectionId, 12 /* message received */, 0, data);
    }

    public void setBridge(SpeechBridge bridge) {
        this.bridge = bridge;
    }

    public void setClient(IWsClient client) {
        this.client = client;
    }

    public boolean hasClient() {
        return this.client != null;
    }

    /**
     * Command 0 registers this relay as the client's listener and must come before 1 for events to
     * be relayed. Command 1 takes the JSON config as payload, 2 sends the payload unchanged, 3
     * stops, and unknown ids return false.
     */
    public boolean dispatch(int commandId, byte[] payload) {
        if (client == null) {
            return false;
        }
        if (payload == null) {
            payload = new byte[0];
        }

        switch (commandId) {
            case 0: // init
                return client.init(this);
            case 1: // start connection
                return client.startConnection(parseConfig(payload));
            case 2: // send data
                return client.send(payload);
            case 3: // stop connection
                return client.stopConnection();
            default:
                return false;
        }
    }

    /**
     * A payload of {"conn_timeout":3000,"headers":"{\"k\":\"v\"}"} gives a 3000 ms timeout, header
     * k: v and an empty url. Missing keys give an empty url and a timeout of 0. On a parse error,
     * the fields set before it are kept and the exception is only printed.
     */
    private WsConnectionConfig parseConfig(byte[] payload) {
        WsConnectionConfig config = new WsConnectionConfig();
        if (payload == null || payload.length == 0) {
            return config;
        }
        try {
            JSONObject json = new JSONObject(new String(payload));
            config.url = json.optString("url");
            config.connectTimeout = json.optInt("conn_timeout");
            config.headers = new HashMap<>();
            String headersJson = json.optString("headers");
            // The headers value is read as text and parsed again as a JSON object, and each header
            // value is taken as a string.
            if (!headersJson.isEmpty()) {
                JSONObject headersObj = new JSONObject(headersJson);
                for (Iterator<String> it = headersObj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    config.headers.put(key, headersObj.optString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }
}
