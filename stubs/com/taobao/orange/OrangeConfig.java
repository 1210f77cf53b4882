// Stand-in for Orange, the remote config centre (outside SDK): namespaces of key/value configs held
// in memory; nothing is fetched, so every read answers its default until setConfigs is called.
package com.taobao.orange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrangeConfig {
    private static final OrangeConfig INSTANCE = new OrangeConfig();
    private final Map<String, Map<String, String>> configs = new HashMap<>();
    private final Map<String, List<OConfigListener>> listeners = new HashMap<>();

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public synchronized String getConfig(String namespace, String key, String defaultValue) {
        Map<String, String> ns = configs.get(namespace);
        String v = ns == null ? null : ns.get(key);
        return v == null ? defaultValue : v;
    }

    public synchronized Map<String, String> getConfigs(String namespace) {
        Map<String, String> ns = configs.get(namespace);
        return ns == null ? null : new HashMap<>(ns);
    }

    public synchronized void registerListener(String[] namespaces, OConfigListener listener) {
        for (String ns : namespaces) {
            listeners.computeIfAbsent(ns, k -> new ArrayList<>()).add(listener);
        }
    }

    public void registerListener(String[] namespaces, OrangeConfigListener listener) {
        registerListener(namespaces, (namespace, configs) -> listener.onConfigUpdate(namespace));
    }

    public void registerListener(String[] namespaces, OConfigListener listener, boolean append) {
        registerListener(namespaces, listener);
    }

    public synchronized void unregisterListener(String[] namespaces, OConfigListener listener) {
        for (String ns : namespaces) {
            List<OConfigListener> l = listeners.get(ns);
            if (l != null) l.remove(listener);
        }
    }

    public void forceCheckUpdate() {
    }

    private OConfig startConfig;
    private final List<OCandidate> candidates = new ArrayList<>();

    /** Starts the config centre with the app's settings (kept; nothing is fetched). */
    public synchronized void init(android.content.Context context, OConfig config) {
        startConfig = config;
    }

    public synchronized OConfig getStartConfig() {
        return startConfig;
    }

    public synchronized void addCandidate(OCandidate candidate) {
        candidates.add(candidate);
    }

    public synchronized List<OCandidate> getCandidates() {
        return new ArrayList<>(candidates);
    }

    /** Replaces a namespace's configs, as an update from the config centre would, and tells its listeners. */
    public void setConfigs(String namespace, Map<String, String> values) {
        List<OConfigListener> toCall;
        synchronized (this) {
            configs.put(namespace, new HashMap<>(values));
            toCall = new ArrayList<>(listeners.getOrDefault(namespace, new ArrayList<>()));
        }
        for (OConfigListener l : toCall) {
            l.onConfigUpdate(namespace, getConfigs(namespace));
        }
    }
}
