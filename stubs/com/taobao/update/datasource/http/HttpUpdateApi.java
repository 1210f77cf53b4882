// Stand-in for the update SDK's HTTP helper (outside SDK): a plain GET that answers the body, or null on failure.
// Setting: the system property "url.classifier.server" (a base URL such as http://127.0.0.1:8080) sends each request
// to that server instead of the host named in the code, keeping path and query (the drawer's scan asks its URL
// classifier through this helper; com.briretec.server.UrlClassifier answers it on this machine).
package com.taobao.update.datasource.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUpdateApi {
    public static final String SERVER_SETTING = "url.classifier.server";

    public String getResponse(String url) {
        HttpURLConnection connection = null;
        try {
            String server = System.getProperty(SERVER_SETTING);
            if (server != null && !server.isEmpty()) {
                url = server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
