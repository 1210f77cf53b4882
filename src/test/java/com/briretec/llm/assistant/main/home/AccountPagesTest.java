/*
 * Opens account pages the way the settings page does: it clicks a settings row, builds whatever
 * activity that row started, and checks what the page shows for the signed-in doctor. Before each
 * test, the router task runs on the test application and the doctor signs in. The main looper is
 * then drained so the sign-in applies before any page opens. The checks cover the personal
 * centre's profile and membership texts, the account number, a theme choice that restarts home,
 * and an avatar taken by camera that is uploaded and stored on the user record.
 */
package com.briretec.llm.assistant.main.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.briretec.aichat.activity.SettingActivity;
import com.briretec.inspect.task.ARouterTask;
import com.briretec.inspect.theme.ThemeManager;
import com.briretec.llm.assistant.component.AlbumPickerDialogFragment;
import com.briretec.llm.assistant.main.R;
import com.briretec.server.FileStore;
import com.briretec.server.ServerData;
import com.taobao.selvodor.album.helper.AlbumHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import java.util.function.BooleanSupplier;
import com.taobao.mobile.dipei.login.SignIn;

/** The account pages the settings rows open by their routes, for the signed-in doctor of the server's data set. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    @Before
    public void signInAndStartTheRouter() {
        ARouterTask router = new ARouterTask(0);
        router.setApplication(RuntimeEnvironment.getApplication());
        router.run();
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 seconds, draining the main looper and sleeping 10 ms between checks. It
     * returns silently on timeout, so each caller asserts the same condition afterwards to report
     * a failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * page has no view with that id.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps a row of the settings page and opens the screen its route started. */
    private static Activity openFromSettings(int rowId) throws Exception {
        // Builds a fresh settings page on each call. The started component's class is loaded by
        // name and must be an Activity subclass. The new page is built from that same intent so it
        // sees its extras.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertNotNull("the row opened no screen", started);
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
    }

    @Test
    public void personalCentreShowsTheDoctorAndAnUnpaidMembership() throws Exception {
        Activity page = openFromSettings(R.id.settings_personal_info_row);
        assertTrue(page instanceof PersonalCenterActivity);
        waitFor(() -> text(page, R.id.personal_name).equals("林医生"));
        assertEquals("林医生", text(page, R.id.personal_name));
        assertEquals("本地示例医院", text(page, R.id.personal_hospital));
        assertEquals("心血管内科", text(page, R.id.personal_department));
        assertEquals("主治医师", text(page, R.id.personal_doctor_title));
        assertEquals("138****0000", text(page, R.id.personal_phone_no));
        assertEquals("开通会员", text(page, R.id.personal_vip_title));
        assertEquals("未开通会员", text(page, R.id.personal_vip_expire));
    }

    @Test
    public void accountPageShowsTheAccountNumber() throws Exception {
        Activity page = openFromSettings(R.id.settings_account_manager_row);
        assertTrue(page instanceof AccountManagerActivity);
        waitFor(() -> text(page, R.id.settings_account_no).equals("138****0000"));
        assertEquals("138****0000", text(page, R.id.settings_account_no));
    }

    @Test
    public void aChosenThemeIsKeptAndHomeStartsAfresh() throws Exception {
        Activity page = openFromSettings(R.id.settings_theme_row);
        assertTrue(page instanceof ThemeSettingsActivity);
        page.findViewById(R.id.tv_theme_dark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThemeManager.MODE_DARK, ThemeManager.getMode());
        // The dark option's text must take the brand colour. Choosing it must start MainActivity
        // with exactly NEW_TASK and CLEAR_TASK, so home starts again in a fresh task.
        assertEquals(page.getResources().getColor(R.color.token_brand),
                ((TextView) page.findViewById(R.id.tv_theme_dark)).getCurrentTextColor());
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void aPictureTakenForTheAvatarIsUploadedAndKeptOnTheAccount() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppCompatActivity page = (AppCompatActivity) openFromSettings(R.id.settings_personal_info_row);
        File picture = new File(page.getCacheDir(), "avatar.jpg");
        // The file holds arbitrary bytes rather than an image, and the final check compares the
        // stored upload with them byte for byte.
        byte[] bytes = "avatar picture".getBytes(StandardCharsets.UTF_8);
        Files.write(picture.toPath(), bytes);
        String before = ServerData.user().optString("userPicUrl");
        page.findViewById(R.id.settings_personal_header).performClick();
        // Half a second of looper time lets the picker dialog appear. Then each
        // AlbumPickerDialogFragment among the page's fragments gets its camera option clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlbumPickerDialogFragment) f.requireView().findViewById(R.id.fl_camera).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the camera hands the picture back
        AlbumHelper.getInstance().success(new String[]{picture.getPath()});
        // Waits until the user's picture URL differs from the earlier one and the latest toast
        // reads 修改成功. FileStore is then read under the briretec-llm bucket, with the new URL as
        // the key.
        waitFor(() -> !ServerData.user().optString("userPicUrl").equals(before) && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes, FileStore.get("briretec-llm", ServerData.user().getString("userPicUrl")));
    }
}
