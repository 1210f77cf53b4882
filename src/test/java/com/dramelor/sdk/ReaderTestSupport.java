package com.dramelor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dramelor.sdk.admin.DramelorManager;

import java.util.concurrent.Callable;

/** Sets the reader SDK up as the host does, and waits for its background work. */
final class ReaderTestSupport {

    private ReaderTestSupport() {
    }

    static Application initSdk(String userId) throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DramelorManager.init(app, "test-app-id", "test-app-key", userId);
        return app;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
