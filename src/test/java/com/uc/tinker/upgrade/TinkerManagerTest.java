/*
 * Robolectric tests that feed patch JSON to TinkerManager.onUpdate and check what follows: the
 * file saved by the downloader, shared-preference values, the Tinker patch info file, and the
 * ev_id values of statistics events recorded through TestPlatform. Before each test, the platform
 * and TinkerManager are initialised once per JVM, and a local HttpServer is started on a free port
 * to serve PATCH. Download tests poll TinkerPatchDownloader.isDownloading for up to 20 s. While
 * they wait, they idle the main looper so that work posted to it during the download can run.
 */
package com.uc.tinker.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.briretec.server.FileStore;
import com.taobao.mobile.dipei.JKApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.uc.platform.base.TestPlatform;
import com.uc.tinker.upgrade.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class TinkerManagerTest {
    /**
     * Static because JUnit creates a new test instance for every test, while TinkerManager is
     * reached through getInstance() and keeps its state across tests.
     */
    private static boolean sTinkerInitialized;
    /**
     * Arbitrary bytes; the tests only check that the saved file holds exactly these bytes.
     */
    private static final byte[] PATCH = "patch-bytes-v3".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestPlatform.init(app);
        synchronized (TinkerManagerTest.class) {
            if (!sTinkerInitialized) {
                sTinkerInitialized = true;
                TinkerManager.init(new JKApplicationLike(app, ShareConstants.TINKER_ENABLE_ALL, false, 0, 0, new Intent()),
                        new TinkerUpgradeConfig.Builder().setAppVer("3.2.0").setChildVer("1").build());
            }
        }
        // Port 0 lets the OS pick a free port; the tests read it back with getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/patch_3.ipatch", exchange -> {
            // Sends a fixed Content-Length equal to PATCH.length; closing the body stream
            // completes the exchange.
            exchange.sendResponseHeaders(200, PATCH.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PATCH);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so each test gets a new server.
        server.stop(0);
    }

    /**
     * Collects the ev_id of every event recorded since index from. For example, with from = 5 and
     * eight events recorded, it returns the ids at indexes 5, 6 and 7. An event without ev_id
     * contributes null.
     */
    private static List<String> eventIds(int from) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> event : TestPlatform.EVENTS.subList(from, TestPlatform.EVENTS.size())) {
            ids.add(event.get("ev_id"));
        }
        return ids;
    }

    @Test
    public void aNewerPatchIsDownloadedAndHandedToTinkerAnOlderOneIsNot() throws Exception {
        // The effective version "2" is below the offered "3", so the offer counts as newer.
        SharedPreferencesUtil.putStringValue("tinkerpatch_effective_version", "2");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/patch_3.ipatch";
        int before = TestPlatform.EVENTS.size();

        JSONObject info = new JSONObject();
        info.put("patchUrl", url);
        info.put("patchVersion", "3");
        TinkerManager.getInstance().onUpdate(false, info, "test");
        // The expected file sits in the downloader's cache dir, named from the URL's file name,
        // "@", the patch version and ".apk".
        File saved = new File(TinkerPatchDownloader.getInstance().getCatchDir(), "patch_3@3.apk");
        long end = System.currentTimeMillis() + 20000;
        // The loop ends when the download finishes or after 20000 ms. Each pass idles the main
        // looper by 100 ms and sleeps 5 ms so that other threads can progress.
        while (TinkerPatchDownloader.isDownloading(url) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(saved.exists());
        assertTrue(java.util.Arrays.equals(PATCH, Files.readAllBytes(saved.toPath())));
        // The preference key is the saved file's path, and its value is the patch version.
        assertEquals("3", SharedPreferencesUtil.getStringValue(saved.getPath(), ""));
        List<String> ids = eventIds(before);
        // The id list is the failure message, so a failure shows what was actually recorded. Ids
        // 201, 300 and 301 must all appear; their order and any extra ids are not checked.
        assertTrue(ids.toString(), ids.containsAll(List.of("201", "300", "301")));

        int afterFirst = TestPlatform.EVENTS.size();
        JSONObject old = new JSONObject();
        old.put("patchUrl", url);
        old.put("patchVersion", "2");
        TinkerManager.getInstance().onUpdate(false, old, "test");
        // Offering version 2 after version 3 must record exactly one event, 202, and nothing else.
        assertEquals(List.of("202"), eventIds(afterFirst));
    }

    @Test
    public void aPatchOfferedAfterARollbackWithNoHttpsAddressIsDownloaded() throws Exception {
        // A rollback leaves the effective version blank; a server without HTTPS sends an empty httpsUrl.
        SharedPreferencesUtil.putStringValue("tinkerpatch_effective_version", "");
        // This test serves PATCH through FileStore, not the local server, and downloads from the
        // URL that FileStore gives.
        FileStore.put("instantpatch", "patch_4.ipatch", PATCH);
        String url = FileStore.url("instantpatch", "patch_4.ipatch");

        JSONObject info = new JSONObject();
        info.put("patchUrl", url);
        info.put("httpsUrl", "");
        info.put("patchVersion", "4");
        TinkerManager.getInstance().onUpdate(false, info, "test");
        File saved = new File(TinkerPatchDownloader.getInstance().getCatchDir(), "patch_4@4.apk");
        long end = System.currentTimeMillis() + 20000;
        while (TinkerPatchDownloader.isDownloading(url) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // If the file was never saved, readAllBytes throws and the test fails.
        assertTrue(java.util.Arrays.equals(PATCH, Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void aRollbackMarksTheAppliedPatchForRemoval() throws Exception {
        // Writes a patch info file, with its lock file, as if a patch were applied, so the
        // rollback has a patch to mark.
        File patchDir = SharePatchFileUtil.getPatchDirectory(TinkerManager.getInstance().getApplication());
        patchDir.mkdirs();
        File infoFile = SharePatchFileUtil.getPatchInfoFile(patchDir.getAbsolutePath());
        File lockFile = SharePatchFileUtil.getPatchInfoLockFile(patchDir.getAbsolutePath());
        assertTrue(SharePatchInfo.rewritePatchInfoFileWithLock(infoFile,
                new SharePatchInfo("", "0123456789abcdef0123456789abcdef", false, false, "fp", "odex"), lockFile));
        SharedPreferencesUtil.putStringValue("tinkerpatch_effective_version", "3");
        int before = TestPlatform.EVENTS.size();

        JSONObject rollback = new JSONObject();
        rollback.put("rollback", "1");
        TinkerManager.getInstance().onUpdate(false, rollback, "test");

        // The patch info file is read as Java properties to see the flag the rollback wrote.
        Properties written = new Properties();
        try (FileInputStream in = new FileInputStream(infoFile)) {
            written.load(in);
        }
        assertEquals("1", written.getProperty(SharePatchInfo.IS_REMOVE_NEW_VERSION));
        // The default "none" tells a missing key from an empty one, so the rollback must store ""
        // rather than delete the key.
        assertEquals("", SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "none"));
        // The rollback must record exactly one event, 203.
        assertEquals(List.of("203"), eventIds(before));
    }
}
