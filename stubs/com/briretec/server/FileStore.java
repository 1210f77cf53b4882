// Stand-in for the app's server file storage (OSS, outside): keeps uploaded bytes by bucket and object key,
// so a later read of the object returns them.
package com.briretec.server;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FileStore {
    private static final String HOST = "https://oss.local/";
    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private FileStore() {
    }

    /** A temporary upload token, as the STS API hands out. */
    public static String issueToken() {
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        return token;
    }

    public static boolean isIssuedToken(String token) {
        return token != null && TOKENS.contains(token);
    }

    public static void put(String bucket, String key, byte[] bytes) {
        OBJECTS.put(bucket + "/" + key, bytes.clone());
    }

    /** The object's bytes, or null when nothing was uploaded under that name. */
    public static byte[] get(String bucket, String key) {
        byte[] bytes = OBJECTS.get(bucket + "/" + key);
        return bytes == null ? null : bytes.clone();
    }

    public static String url(String bucket, String key) {
        return HOST + bucket + "/" + key;
    }

    /** The object a url() link names, or null. */
    public static byte[] read(String url) {
        return url != null && url.startsWith(HOST) ? OBJECTS.get(url.substring(HOST.length())) : null;
    }
}
