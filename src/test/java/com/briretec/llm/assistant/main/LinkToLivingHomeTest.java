package com.briretec.llm.assistant.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.briretec.inspect.route.AHRouterProvider;
import com.briretec.llm.assistant.R;
import com.briretec.llm.assistant.main.home.FontSizeSettingsActivity;
import com.briretec.llm.assistant.main.home.MainActivity;
import com.briretec.llm.assistant.main.home.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** A link (push, WeChat, outer link) that reaches the launcher while the home screen lives opens on that home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class LinkToLivingHomeTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aLinkArrivingWhileHomeLivesOpensOnHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the first start from the launcher: consent, guidance, home
        DrEntryActivity launcher = Robolectric.buildActivity(DrEntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.selvodor_privacy_agree).performClick();
        settle();
        for (int page = 0; page < 3; page++) {
            launcher.findViewById(R.id.ll_enter).performClick();
            settle();
        }
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        settle();
        // as on a device, home is the base of the app's task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // a clicked push's link reaches the launcher (the intent the router provider builds for it)
        Intent link = new AHRouterProvider().getIntent(app, "alidoctor://page.alidoctor/main/font_size", false);
        DrEntryActivity entry = Robolectric.buildActivity(DrEntryActivity.class, link).setup().get();
        settle();
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // home is single-task: the living home gets the intent
        home.newIntent(back);
        settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FontSizeSettingsActivity.class.getName(), opened.getComponent().getClassName());
    }
}
