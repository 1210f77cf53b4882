// Stand-in for the app's server file storage (OSS, outside): keeps uploaded bytes by bucket and object key,
// so a later read of the object returns them. serve() also hands the objects out over HTTP on this machine.
package com.briretec.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FileStore {
    /** Where links point: the storage's name, or this machine's HTTP server once serve() started it. */
    private static volatile String host = "https://oss.local/";
    private static HttpServer server;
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
        return host + bucket + "/" + key;
    }

    /** The object a url() link names, or null. */
    public static byte[] read(String url) {
        int start = url == null ? -1 : url.indexOf('/', url.indexOf("://") + 3);
        return start < 0 ? null : OBJECTS.get(url.substring(start + 1));
    }

    /** Serves each object at /bucket/key over HTTP on this machine (the app's own downloads fetch them); links made from now on point there. */
    public static synchronized void serve() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = OBJECTS.get(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            if (bytes != null) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        host = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }
}
