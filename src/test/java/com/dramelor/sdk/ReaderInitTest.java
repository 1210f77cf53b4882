/*
 * Initialises the SDK as the host would, then checks that a CrashHandler2 became the default
 * uncaught-exception handler and that the reader's css and js files reached the zip directory; the
 * copy finishes after init returns, so the test waits for the css file before it checks the js.
 */
package com.dramelor.sdk;

import static org.junit.Assert.assertTrue;

import app.util.ContentUtils;
import app.util.CrashHandler2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReaderInitTest {

    /** SDK init (the host's boot task): crash handler installed, the reader's css/js copied. */
    @Test
    public void initInstallsCrashHandlerAndCopiesAssets() throws Throwable {
        ReaderTestSupport.initSdk("reader-0");
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler2);
        ReaderTestSupport.waitFor(() -> new File(ContentUtils.getZipDir(), "mobile_content.css").exists());
        assertTrue(new File(ContentUtils.getZipDir(), "css_cma_qikan_art.js").exists());
    }
}
