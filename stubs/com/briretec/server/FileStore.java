// Stand-in for the app's server file storage (OSS, outside): keeps uploaded bytes by bucket and object key,
// so a later read of the object returns them. Like the storage, it hands the objects out over HTTPS: serve() starts that
// server on this machine, under a certificate made at start that this machine's trust store then holds.
package com.briretec.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class FileStore {
    /** Where links point: this machine's HTTPS server, once serve() started it. */
    private static volatile String host;
    private static HttpsServer server;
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
        try {
            serve();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return host + bucket + "/" + key;
    }

    /** The object a url() link names, or null. */
    public static byte[] read(String url) {
        int start = url == null ? -1 : url.indexOf('/', url.indexOf("://") + 3);
        return start < 0 ? null : OBJECTS.get(url.substring(start + 1));
    }

    /** Serves each object at /bucket/key over HTTPS on this machine (the app's own downloads fetch them); links point there. */
    public static synchronized void serve() throws IOException, GeneralSecurityException {
        if (server != null) return;
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(InetAddress.getLoopbackAddress().getHostAddress()).build();
        trust(certificate);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()));
        server.createContext("/", exchange -> {
            byte[] bytes = OBJECTS.get(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            if (bytes != null) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        host = "https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Makes the certificate this machine's trust store (javax.net.ssl.trustStore), as a device holds its storage's CA. */
    private static void trust(HeldCertificate certificate) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("filestore", certificate.certificate());
        File file = File.createTempFile("filestore", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "filestore".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "filestore");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
