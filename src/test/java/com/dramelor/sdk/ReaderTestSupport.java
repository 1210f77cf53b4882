/*
 * Sets the SDK up and gives the other tests two ways to watch asynchronous screens: a poll that
 * runs the main looper until a condition holds, and a reader that turns a list's laid-out rows
 * into text.
 */
package com.dramelor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.dramelor.sdk.admin.DramelorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Sets the reader SDK up as the host does, and waits for its background work. */
final class ReaderTestSupport {

    private ReaderTestSupport() {
    }

    static Application initSdk(String userId) throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Init runs with a fixed app id and key and the caller's user, which later stored rows and
        // server records are tied to.
        DramelorManager.init(app, "test-app-id", "test-app-key", userId);
        return app;
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs the tasks queued on the main looper, where SDK callbacks are
            // delivered, and then checks; the 20 ms sleep lets background threads progress, for at
            // most about 1,500 passes in 30 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** What each row of a shown list shows once laid out on a 1080 x 1920 screen: its visible texts, space-joined. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // A list that is not shown yields no rows, so a poll on rows keeps waiting until the
        // screen is up.
        if (!list.isShown()) {
            return rows;
        }
        // Measuring and laying out at a fixed size makes the list attach its children; only those
        // attached rows are read, not every adapter item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with its whole subtree; each non-empty TextView
        // text, edit fields and buttons included, is appended after one space, which rows trims
        // from the front.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
