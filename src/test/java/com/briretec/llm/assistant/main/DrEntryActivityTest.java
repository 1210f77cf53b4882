/*
 * Robolectric test of the cold start through DrEntryActivity. It checks that the launcher intent
 * resolves to DrEntryActivity, then that the consent dialog holds back the platform and
 * patch-manager setup until agree is tapped. Three taps on the enter button step through the
 * guidance and start MainActivity, and the entry finishes. MainActivity is then built from that
 * intent, and the test checks that its "everyone asks" block is filled from server data. settle()
 * pumps the main looper between steps.
 */
package com.briretec.llm.assistant.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretec.inspect.privacy.PrivacyDialog;
import com.briretec.llm.assistant.R;
import com.briretec.llm.assistant.main.home.MainActivity;
import com.briretec.llm.assistant.main.home.MainActivityTest;
import com.taobao.mobile.dipei.JKApplicationLike;
import com.uc.platform.base.MobilePlatform;
import com.uc.tinker.upgrade.TinkerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The start: the launcher asks for consent, shows the guidance once, and the boot opens the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class DrEntryActivityTest {

    /**
     * Idles the main looper 100 times with a 20 ms real sleep between rounds, about two seconds in
     * all, so work handed to other threads can post back. idle() runs only the tasks that are due.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theLauncherAsksConsentShowsTheGuidanceThenOpensTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The manifest's launcher entry must resolve first to DrEntryActivity; get(0) fails if
        // nothing resolves.
        assertEquals(DrEntryActivity.class.getName(), found.get(0).activityInfo.name);

        DrEntryActivity entry = Robolectric.buildActivity(DrEntryActivity.class, launcher).setup().get();
        settle();
        // The latest dialog shown since settling must be the consent dialog, and it must still be
        // showing.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PrivacyDialog && consent.isShowing());
        // No consent yet: the steps that wait for it (platform, patch manager) have not run.
        assertFalse(MobilePlatform.isInitialize());
        consent.findViewById(R.id.selvodor_privacy_agree).performClick();
        settle();
        assertTrue(MobilePlatform.isInitialize());
        // After consent, the patch manager holds the app's JKApplicationLike.
        assertTrue(TinkerManager.getInstance().getApplicationLike() instanceof JKApplicationLike);
        // First start: the guidance pages stand before the home screen.
        assertEquals(null, shadowOf(entry).peekNextStartedActivity());
        View enter = entry.findViewById(R.id.ll_enter);
        assertNotNull(enter);
        // Each tap advances one guidance page; the third tap leaves the guidance and starts the
        // home screen.
        for (int page = 0; page < 3; page++) {
            enter.performClick();
            settle();
        }
        // getNextStartedActivity consumes the intent, and that same intent is reused below to
        // build MainActivity.
        Intent home = shadowOf(entry).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        // The home screen shows its first data from the server: the questions of the "everyone asks" block.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        settle();
        ViewGroup asks = main.findViewById(R.id.main_recommend_layout);
        assertEquals(View.VISIBLE, asks.getVisibility());
        // Only the child at index 1 is checked, and only the ending of its text, so the question's
        // subject can vary with the server data.
        assertTrue(((TextView) asks.getChildAt(1)).getText().toString().endsWith("的诊断标准是什么？"));
    }
}
