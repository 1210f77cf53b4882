// Stand-in for the PHA container SDK (outside code, a host): the manifest requests; each request is kept under the hash code its caller hands on to the app.
package com.taobao.pha.core.manifest;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ManifestManager {
    private static final ManifestManager INSTANCE = new ManifestManager();
    private final Map<Integer, Uri> requests = new HashMap<>();

    public static ManifestManager instance() {
        return INSTANCE;
    }

    public synchronized int startRequestManifest(Uri manifestUri) {
        int hashCode = manifestUri.hashCode();
        requests.put(hashCode, manifestUri);
        return hashCode;
    }

    /** The manifest requested under this hash code, once; null when none was requested. */
    public synchronized Uri takeRequest(int hashCode) {
        return requests.remove(hashCode);
    }
}
