/*
 * Checks that MobilePlatform refuses an incomplete builder and that, once TestPlatform.init has
 * registered services, PlatformInnerAPI routes stats, encryption, signing and HTTP to them. Stat
 * events are read from TestPlatform.EVENTS by counting before the call. Fetching goes through a
 * local HttpServer that echoes a request header, and the server is stopped in finally.
 */
package com.uc.platform.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.uc.platform.base.service.net.HttpRequest;
import com.uc.platform.base.service.net.HttpResponse;
import com.uc.platform.base.service.net.sysimpl.SysHttpService;
import com.uc.platform.base.service.stat.StatMapBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MobilePlatformTest {
    @Test
    public void initRegistersServicesThatStatEncryptSignAndFetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MobilePlatform.Builder incomplete = new MobilePlatform.Builder(app)
                .apkInfoService(TestPlatform.APK_INFO).securityGuardService(TestPlatform.SECURITY);
        // A builder given only the apk info and security services throws when built.
        assertThrows(RuntimeException.class, incomplete::build);

        TestPlatform.init(app);
        assertTrue(MobilePlatform.isInitialize());
        assertSame(TestPlatform.APK_INFO, PlatformInnerAPI.apkInfo());
        int before = TestPlatform.EVENTS.size();
        // Counting events first makes the stat call's event the one at index before. The event
        // must carry the page, the action and the extra map entry.
        PlatformInnerAPI.statSdk("tinker_upgrade", "", "download", true, StatMapBuilder.newInstance().put("patch", "p1"));
        Map<String, String> event = TestPlatform.EVENTS.get(before);
        assertEquals("2905", event.get("featureId"));
        assertEquals("tinker_upgrade", event.get("pageId"));
        assertEquals("download", event.get("action"));
        assertEquals("p1", event.get("patch"));

        byte[] plain = "imei=123".getBytes(StandardCharsets.UTF_8);
        byte[] secret = PlatformInnerAPI.encrypt(plain);
        // ByteBuffer reads big-endian, so the first two bytes of the output must hold this value.
        assertEquals(13400, ByteBuffer.wrap(secret, 0, 2).getShort());
        // ISO-8859-1 maps every byte to one char, so the check sees the raw bytes; the plaintext
        // must not appear in them.
        assertFalse(new String(secret, StandardCharsets.ISO_8859_1).contains("imei"));
        assertArrayEquals(plain, PlatformInnerAPI.decrypt(secret));
        String sign = PlatformInnerAPI.sign("a=1");
        assertTrue(sign.startsWith("3458"));
        // Different input must give a different signature.
        assertFalse(sign.equals(PlatformInnerAPI.sign("a=2")));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ping", exchange -> {
            // The reply echoes the X-Test header, so "pong yes" proves that the header was sent.
            byte[] body = ("pong " + exchange.getRequestHeaders().getFirst("X-Test")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            assertTrue(PlatformInnerAPI.httpClient() instanceof SysHttpService);
            HttpRequest.Builder builder = new HttpRequest.Builder();
            builder.url("http://127.0.0.1:" + server.getAddress().getPort() + "/ping").addHeader("X-Test", "yes");
            HttpResponse response = builder.build().execute();
            assertEquals(200, response.statusCode());
            assertEquals("pong yes", new String(response.responseBody().syncBodyStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }
}
