/*
 * Covers two services the application sets up. After privacy consent, an uncaught exception is
 * recorded by the crash reporter with the app key, thread name and message, and is also passed on
 * to the handler installed before consent. A file written under the cache's share_images folder is
 * served through the app's file provider and read back unchanged.
 */
package com.briretec.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.taobao.mobile.dipei.JKApplicationLike;
import com.taobao.selvodor.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the application sets up: crash reports after consent, the shared-file provider. */
@RunWith(RobolectricTestRunner.class)
public class BaseServicesTest {

    @Test
    public void afterConsentACrashIsReportedWithTheAppKeyAndPassedOn() {
        List<Throwable> passedOn = new ArrayList<>();
        // This handler is installed before consent, so the crash handler that consent sets up
        // finds it and must hand each error on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        JKApplicationLike.onAgreePrivacyPolicy(true);

        IllegalStateException crash = new IllegalStateException("boom");
        // Calls whichever handler is the default now, which after consent is the reporter's.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);
        List<Map<String, String>> reports = MotuCrashReporter.getInstance().reports;
        // Takes the newest report, since earlier tests may have added others.
        Map<String, String> report = reports.get(reports.size() - 1);
        assertEquals(GlobalConfig.getAppKey(), report.get("appKey"));
        assertEquals("worker", report.get("thread"));
        assertTrue(report.get("error").contains("boom"));
        assertEquals(List.of(crash), passedOn);
    }

    @Test
    public void aSharedFileIsServedThroughTheAppsFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "share_images");
        // mkdirs returns false when the folder already exists, hence the isDirectory check first.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File image = new File(dir, "share_screenshot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write("picture".getBytes(StandardCharsets.UTF_8));
        }
        // The authority is the package name plus ".fileprovider". The cache segment in the
        // expected uri comes from the provider's path mapping for the cache folder.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", image);
        assertEquals("content://com.briretec.llm.assistant.fileprovider/cache/share_images/share_screenshot.png", uri.toString());
        // Reading through the content resolver proves the uri maps back to the same file.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("picture", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
