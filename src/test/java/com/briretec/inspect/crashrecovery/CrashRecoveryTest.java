/*
 * Feeds the same exception to CrashHandler twice and checks that the app then starts
 * CrashHandleActivity. The page's retry button is expected to delete files under the app's data
 * directory, keep those under files/, and finish the page.
 */
package com.briretec.inspect.crashrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.briretec.llm.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashRecoveryTest {

    /** The same crash twice: the recovery page opens, and its button clears the app's data but keeps files/. */
    @Test
    public void aRepeatedCrashOpensTheRecoveryPageWhichClearsAppData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The parent of the cache directory is the app's data directory, so databases/ sits beside
        // cache/ and files/.
        File dataDir = app.getCacheDir().getParentFile();
        File stale = new File(dataDir, "databases/stale.db");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        File kept = new File(app.getFilesDir(), "kept.txt");
        assertTrue(kept.createNewFile());

        RuntimeException crash = new RuntimeException("boom");
        // The same exception is passed twice; the test expects the repeat to open the recovery
        // page.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);

        // Robolectric records the start instead of launching it, so the page is built from the
        // recorded intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashHandleActivity.class.getName(), started.getComponent().getClassName());
        CrashHandleActivity page = Robolectric.buildActivity(CrashHandleActivity.class, started).setup().get();
        assertEquals("哎呀，出错了!", ((TextView) page.findViewById(R.id.selvodor_error_title)).getText().toString());

        page.findViewById(R.id.selvodor_error_try_btn).performClick();

        // stale.db lies outside files/ and must be gone, while kept.txt lies inside and must
        // survive.
        assertFalse(stale.exists());
        assertTrue(kept.exists());
        assertTrue(page.isFinishing());
    }
}
