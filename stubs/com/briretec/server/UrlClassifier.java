// Stand-in for the URL classifier that the drawer's QR scan asks (an outside service): a plain HTTP server on this
// machine answering /api/url-classifier?url=<scanned text> with what the drawer reads ({success, url, message}):
// a link (text with a scheme, such as the app's alidoctor:// pages or http/https) is a success whose url is the link;
// other text is no link (no message, so the drawer shows the text). start() points the HTTP helper the drawer uses at
// it through the "url.classifier.server" setting.
package com.briretec.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taobao.update.datasource.http.HttpUpdateApi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class UrlClassifier {
    private static HttpServer server;

    private UrlClassifier() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/api/url-classifier", UrlClassifier::classify);
            server.start();
        }
        System.setProperty(HttpUpdateApi.SERVER_SETTING,
                "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort());
    }

    private static void classify(HttpExchange exchange) throws IOException {
        String text = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("url=")) {
                text = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
        }
        boolean link;
        try {
            URI uri = new URI(text);
            link = uri.getScheme() != null && uri.getRawSchemeSpecificPart().startsWith("//");
        } catch (Exception e) {
            link = false;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", link);
        if (link) {
            answer.addProperty("url", text);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
