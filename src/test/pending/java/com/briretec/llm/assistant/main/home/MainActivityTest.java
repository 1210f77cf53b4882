package com.briretec.llm.assistant.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The home screen (/main/portal) opened through the route table, as the app's router does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class MainActivityTest {
    /** The JVM has no GIF decoder (android-gif-drawable's native library): GIF views show their src as a plain image. */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class ShadowGifViewUtils {
        @Implementation
        protected static boolean setResource(android.widget.ImageView view, boolean isSrc, int resId) {
            return false;
        }
    }


    /** Texts of the views the user can see: shown and at least partly on the screen. */
    private static void visibleTexts(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void portalRouteShowsTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's native routes go through the ARouter tables; /main/portal is in group "main".
        ARouter.getInstance().build("/main/portal").navigation(app);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the router started no screen", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        idle();

        List<String> texts = new ArrayList<>();
        visibleTexts(activity.getWindow().getDecorView(), texts);
        // The search box with the server's scene hint, the drawer entry and the tool row; the drawer itself is
        // closed, so its entries are off the screen.
        assertTrue(texts.toString(), texts.contains("搜索疾病、药品、指南"));
        assertTrue(texts.toString(), texts.contains("我的"));
        assertTrue(texts.toString(), texts.containsAll(List.of("搜文献", "搜指南", "搜药品", "PDF翻译")));
        assertTrue(texts.toString(), !texts.contains("我的知识库"));
        // The "everyone asks" block shows the server's questions.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("的诊断标准是什么？")));
    }
}
