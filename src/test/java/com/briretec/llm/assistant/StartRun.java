/*
 * Starts the app in Robolectric and records its first screen. It resolves the launcher activity
 * through the package manager and starts it. It then keeps starting whatever activity the current
 * one starts next, idling the main looper for about a second each time, until no explicit intent
 * follows. The last activity's visible texts go to start-screen.txt through collect, a depth-first
 * walk of the view tree, and its decor view is drawn into start-screen.png. When no launcher
 * resolves or its class is absent, the text file still gets a line saying why.
 */
package com.briretec.llm.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * Starts the manifest's application, then its launcher activity if the manifest has one, and writes
 * what the screen shows to target/start-screen.txt and target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        File out = new File("target");
        out.mkdirs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        try (PrintWriter texts = new PrintWriter(new File(out, "start-screen.txt"), "UTF-8")) {
            texts.println("application: " + app.getClass().getName());
            if (found.isEmpty()) {
                texts.println("no launcher activity yet");
                return;
            }
            // When several launcher activities resolve, only the first is used.
            launcher.setClassName(app, found.get(0).activityInfo.name);
            try {
                // The manifest can name a launcher whose class is not on the classpath; the run
                // then notes this and ends without starting anything.
                Class.forName(found.get(0).activityInfo.name);
            } catch (ClassNotFoundException e) {
                texts.println("launcher " + found.get(0).activityInfo.name + " not in the build yet");
                return;
            }
            Activity top = null;
            // Follows the screens the program opens by itself, as Android would start them.
            for (Intent next = launcher; next != null && next.getComponent() != null; next = shadowOf(top).getNextStartedActivity()) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                // Fifty idles with 20 ms sleeps give work from other threads time to post to the
                // main looper before the next hop.
                for (int i = 0; i < 50; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
            }
            View root = top.getWindow().getDecorView();
            texts.println("activity: " + top.getClass().getName());
            collect(root, texts);
            // Math.max(1, …) keeps createBitmap from failing when the decor view has zero size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, "start-screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
    }

    private static void collect(View view, PrintWriter texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
