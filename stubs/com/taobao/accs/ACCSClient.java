// Stand-in for the ACCS push SDK's client (outside push gateway): a local connection per tag; binding the app or a
// user is answered at once to the bound receiver, and connection listeners hear the connect.
package com.taobao.accs;

import android.content.Context;

import com.taobao.accs.base.AccsConnectStateListener;
import com.taobao.accs.base.TaoBaseService;
import com.taobao.accs.client.GlobalClientInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACCSClient {
    private static final Map<String, ACCSClient> CLIENTS = new HashMap<>();

    private final AccsClientConfig config;
    private final List<AccsConnectStateListener> listeners = new ArrayList<>();
    private IAppReceiver receiver;
    private String boundApp;
    private String boundUser;

    private ACCSClient(AccsClientConfig config) {
        this.config = config;
    }

    public static synchronized void init(Context context, AccsClientConfig config) {
        GlobalClientInfo.setContext(context);
        CLIENTS.put(config.tag, new ACCSClient(config));
    }

    public static ACCSClient getAccsClient() {
        return getAccsClient("default");
    }

    /** Throws when init has not been called for the tag, as the SDK does. */
    public static synchronized ACCSClient getAccsClient(String tag) {
        ACCSClient client = CLIENTS.get(tag);
        if (client == null) {
            throw new IllegalStateException("ACCSClient " + tag + " not initialised");
        }
        return client;
    }

    public synchronized void bindApp(String ttid, IAppReceiver receiver) throws Exception {
        this.receiver = receiver;
        boundApp = ttid;
        receiver.onBindApp(ttid == null || ttid.isEmpty() ? 300 : 200);
        TaoBaseService.ConnectInfo info = new TaoBaseService.ConnectInfo("accs.local/" + config.appKey, true);
        for (AccsConnectStateListener l : new ArrayList<>(listeners)) {
            l.onConnected(info);
        }
    }

    public synchronized void bindUser(String userId) throws Exception {
        boundUser = userId;
        if (receiver != null) {
            receiver.onBindUser(userId, 200);
        }
    }

    public synchronized void unbindUser() throws Exception {
        boundUser = null;
        if (receiver != null) {
            receiver.onUnbindUser(200);
        }
    }

    public synchronized boolean isAccsConnected() {
        return boundApp != null;
    }

    public synchronized void registerConnectStateListener(AccsConnectStateListener listener) {
        listeners.add(listener);
    }

    public synchronized String getBoundUser() {
        return boundUser;
    }
}
