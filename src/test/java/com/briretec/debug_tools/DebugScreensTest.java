/*
 * Drives the debug screens under Robolectric on the main looper. Ten title taps on the settings
 * screen, plus a server answer that marks the user a developer, reveal the debug area, and its
 * debug row starts the debug list. Each of the list's two rows opens its own screen. Helpers build
 * the list activity and lay out its RecyclerView at a fixed size so its rows exist as children,
 * then find a row by its title text and click it. Started intents are read back from the shadow
 * application or activity and checked for the expected class before the target activity is built.
 */
package com.briretec.debug_tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.aichat.activity.SettingActivity;
import com.briretec.debug_tools.activity.TestMainActivity;
import com.briretec.debug_tools.kit.dev.DevSimpleSettingActivity;
import com.briretec.debug_tools.kit.devinfo.DeviceInfoActivity;
import com.briretec.debug_tools.tools.DeveloperManager;
import com.briretec.inspect.boot.AppConfig;
import com.briretec.inspect.task.DebugToolsConfigTask;
import com.briretec.server.ServerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import com.taobao.mobile.dipei.login.SignIn;

/** The debug screens as the program opens them: settings' hidden debug row, then the debug list's two screens. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    /**
     * Polls the condition, idling the main looper and sleeping 10 ms between checks, until it
     * holds or the time limit passes. It returns quietly on timeout, so callers assert the state
     * afterwards themselves. That also lets a test wait out a window in which something must not
     * happen, as with the taps from a user who is no developer.
     */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Checks that the started intent names the expected activity before building that activity
     * from the same intent, so a wrong target fails on the class name rather than later on a cast
     * or a missing view.
     */
    private static <T extends Activity> T open(Intent started, Class<T> type) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The debug list as the debug row opens it (by class name), its rows laid out. */
    private static TestMainActivity debugList() {
        // Builds the list from an intent naming its class, as the debug row does; setup takes it
        // through create, start and resume.
        TestMainActivity list = Robolectric.buildActivity(TestMainActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), TestMainActivity.class.getName())).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_test);
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its row
        // views; without it getChildCount stays zero and tapRow and the title check find nothing.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Scans only the rows laid out as children, matches the title view's text exactly and clicks
     * the first match; a title not among them fails with an AssertionError naming it.
     */
    private static void tapRow(TestMainActivity list, String title) {
        RecyclerView rows = list.findViewById(R.id.rv_test);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.tv_title);
            if (title.contentEquals(row.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void runDebugToolsBootTask() {
        // Runs the debug-tools boot task directly on the test thread, before the list is built, so
        // the screens read what it stores.
        new DebugToolsConfigTask(0).run();
    }

    @Test
    public void tenTitleTapsShowTheDebugRowToADeveloperOnlyAndItOpensTheDebugList() throws Exception {
        // Idles after signing in so the sign-in's posted work has finished before the settings
        // screen is built.
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View debugArea = settings.findViewById(com.briretec.llm.assistant.main.R.id.settings_debug_tools);
        View title = settings.findViewById(com.briretec.llm.assistant.main.R.id.settings_toolbar_title);
        // Ten taps ask the server; the user is not yet a developer, so after waiting 1.5 s the
        // area must still be gone.
        for (int i = 0; i < 10; i++) {
            title.performClick();
        }
        waitFor(() -> debugArea.getVisibility() == View.VISIBLE, 1500);
        assertEquals("the server refuses a user who is no developer", View.GONE, debugArea.getVisibility());

        // Marks the user a developer in the server data, so the next request is expected to
        // succeed.
        ServerData.user().put("developer", true);
        // The test expects the tap count to start again after the first ten: nine more must show
        // nothing within 500 ms, and the tenth then waits up to 10 s for the server answer.
        for (int i = 0; i < 9; i++) {
            title.performClick();
        }
        waitFor(() -> debugArea.getVisibility() == View.VISIBLE, 500);
        assertEquals("nine taps ask nothing", View.GONE, debugArea.getVisibility());
        title.performClick();
        waitFor(() -> debugArea.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, debugArea.getVisibility());

        // The debug row must start the list by class name; the test then builds a fresh list and
        // reads its laid-out titles in order.
        settings.findViewById(com.briretec.llm.assistant.main.R.id.settings_debug_row).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TestMainActivity.class.getName(), started.getComponent().getClassName());
        RecyclerView rows = debugList().findViewById(R.id.rv_test);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        // Exactly these two rows, in this order.
        assertEquals(java.util.Arrays.asList("应用信息", "环境设置"), titles);
    }

    @Test
    public void deviceInfoListsTheBootConfigsRowsAndCopiesOne() throws Exception {
        runDebugToolsBootTask();
        TestMainActivity list = debugList();
        tapRow(list, "应用信息");
        DeviceInfoActivity info = open(shadowOf(list).getNextStartedActivity(), DeviceInfoActivity.class);
        ListView rows = info.findViewById(R.id.lv_device);
        // Rows fill in asynchronously, so the test waits up to 10 s for any row before expecting
        // ten.
        waitFor(() -> rows.getAdapter().getCount() > 0, 10000);
        assertEquals(10, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        // Row 0 pairs this label with the app version from AppConfig.
        assertEquals("version 版本号", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(AppConfig.getAppVersion(), ((TextView) first.findViewById(R.id.tv_content)).getText().toString());

        // Clicking a row opens a dialog; clicking its first item and idling the looper runs the
        // copy and its toast.
        rows.performItemClick(first, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard then holds row 0's content, the app version, and a toast confirms the
        // copy.
        assertEquals(AppConfig.getAppVersion(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void envSettingsStoreAChangedBizEnvAndTheSecureSwitch() {
        runDebugToolsBootTask();
        TestMainActivity list = debugList();
        tapRow(list, "环境设置");
        DevSimpleSettingActivity env = open(shadowOf(list).getNextStartedActivity(), DevSimpleSettingActivity.class);
        // Idles so the screen's posted work, such as the spinner's first selection, settles before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner bizEnv = env.findViewById(R.id.spinner_biz_evn);
        assertEquals(4, bizEnv.getAdapter().getCount());
        // The boot task is expected to have stored a non-zero position, position 0 being release
        // here, and the spinner must show the stored one.
        int stored = DeveloperManager.getInstance().getBizEnvPosition();
        assertFalse("the start stores release", stored == 0);
        assertEquals(stored, bizEnv.getSelectedItemPosition());
        assertEquals("no CMS provider: its controls are hidden", View.GONE, env.findViewById(R.id.switch_cms_test_env).getVisibility());

        // Clears earlier toasts so the next check counts only those from reselecting.
        ShadowToast.reset();
        // Calls the listener directly. The stored position must change nothing and show no toast.
        // Position 0 must then be stored both in the manager and in the debug_tools_pref
        // preferences, with -1 as the default marking a missing key, and a toast must follow.
        bizEnv.getOnItemSelectedListener().onItemSelected(bizEnv, null, stored, stored);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reselecting the stored env changes nothing", 0, ShadowToast.shownToastCount());
        bizEnv.getOnItemSelectedListener().onItemSelected(bizEnv, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DeveloperManager.getInstance().getBizEnvPosition());
        assertEquals(0, env.getSharedPreferences("debug_tools_pref", Context.MODE_PRIVATE).getInt("ah_debug_tools_biz_evn", -1));
        assertEquals("环境切换完成，重启应用后生效", ShadowToast.getTextOfLatestToast());

        // Clicking the switch must flip the manager's secure flag; only the change is checked, not
        // its direction.
        Switch secure = env.findViewById(R.id.switch_debug_secure_no);
        boolean before = DeveloperManager.getInstance().isDebugSecureNo();
        secure.performClick();
        assertTrue(before != DeveloperManager.getInstance().isDebugSecureNo());
    }
}
