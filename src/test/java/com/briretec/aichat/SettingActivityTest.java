/*
 * Checks that each settings row leads to the expected screen. Both tests set up the router first,
 * because the rows open pages through routes. The first test clicks every row in a table and
 * compares the class name of the started component. The second follows the permission row into the
 * real list screen, checks the granted and ungranted status texts, and checks the extras the audio
 * row passes to the detail screen.
 */
package com.briretec.aichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.aichat.activity.SettingActivity;
import com.briretec.inspect.task.ARouterTask;
import com.briretec.llm.assistant.main.R;
import com.taobao.selvodor.activity.AuthInfoActivity;
import com.taobao.selvodor.activity.AuthManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: each row opens its page; the permission row opens the permission list by its route, whose rows show each grant and open its detail page. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Turns the last intent a screen started into a live screen of the named class, so a test can
     * keep clicking through it. The class must be an Activity that can be loaded from the test
     * classpath.
     */
    private static Activity next(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /**
     * ARouter must be initialised on the application, and the app's own router task run, before
     * any row click can resolve a route.
     */
    private static void startRouter() {
        ARouter.init(RuntimeEnvironment.getApplication());
        ARouterTask routerTask = new ARouterTask(0);
        routerTask.setApplication(RuntimeEnvironment.getApplication());
        routerTask.run();
    }

    @Test
    public void eachRowOpensItsPage() {
        startRouter();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each pair holds a view id and the fully qualified class its click must start; rows that
        // open by route path are listed by their target class.
        Object[][] rows = {
                {R.id.settings_personal_info_row, "com.briretec.llm.assistant.main.home.PersonalCenterActivity"},
                {R.id.settings_account_manager_row, "com.briretec.llm.assistant.main.home.AccountManagerActivity"},
                {R.id.settings_theme_row, "com.briretec.llm.assistant.main.home.ThemeSettingsActivity"},
                {R.id.settings_font_size, "com.briretec.llm.assistant.main.home.FontSizeSettingsActivity"},
                {R.id.settings_privacy_row, "com.taobao.selvodor.webview.BrowserActivity"},
                {R.id.settings_feedback_row, "com.briretec.llm.assistant.main.article.UnifiedWebActivity"},
        };
        for (Object[] row : rows) {
            settings.findViewById((Integer) row[0]).performClick();
            // Idling lets a route posted to the main thread start its screen. The next started
            // intent is then consumed, so each row is checked only against its own start.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(row[1], started.getComponent().getClassName());
        }
    }

    @Test
    public void permissionRowOpensThePermissionListAndItsDetail() {
        startRouter();
        // Camera is granted and audio is not, which gives one row of each status to compare.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.settings_permission_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity list = next(settings);
        assertTrue(list instanceof AuthManageActivity);
        TextView camera = list.findViewById(R.id.tv_permission_photo_status);
        TextView audio = list.findViewById(R.id.tv_permission_audio_status);
        // The status texts come from the list screen's resources: the ok text for the granted
        // camera, the plain text for audio.
        assertEquals(list.getString(R.string.selvodor_in_auth_manage_status_ok), camera.getText().toString());
        assertEquals(list.getString(R.string.selvodor_in_auth_manage_status), audio.getText().toString());

        list.findViewById(R.id.rl_permission_audio).performClick();
        // The detail intent is read without idling, so this start must happen inside the click
        // itself.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(AuthInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The defaults 0 and true are chosen so that a missing extra fails both checks; the audio
        // row must send type 4 and a false status.
        assertEquals(4, detail.getIntExtra(AuthInfoActivity.PERMISSION_TYPE, 0));
        assertFalse(detail.getBooleanExtra(AuthInfoActivity.PERMISSION_STATUS, true));
    }
}
