/*
 * Runs three screens under Robolectric: sign-in chooser, profile and about. For each, it acts on
 * views and checks the activity started next, the login flag, toasts and dialogs. The chooser test
 * signs in after the screen is shown. It then waits, idling the main looper and sleeping, until
 * the page starts the home activity. The profile test shows that cancelling the logout dialog
 * keeps the user signed in and confirming signs them out. The about test sets a remote config
 * value and checks that its URL opens in the browser activity. A logout after each test resets the
 * shared sign-in state.
 */
package com.taobao.alijk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretec.aichat.manager.DoctorInfoCacheManager;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.home.MainActivity;
import com.briretec.server.ServerData;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.orange.OrangeConfig;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.activity.AuthManageActivity;
import com.taobao.selvodor.model.UserInfo;
import com.taobao.selvodor.webview.BrowserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;
import com.taobao.mobile.dipei.login.SignIn;

/** The inspection pages of the older app: sign-in chooser, profile and about. */
@RunWith(RobolectricTestRunner.class)
public class InspectionScreensTest {

    @After
    public void logout() {
        new LoginUtil().setWeedOut(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first TextView, depth-first, whose whole text matches, shown or not; returns
     * null when none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Up to 500 rounds of idling plus a 10 ms sleep, about five seconds, before the final assert.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void loginSelectSignsInChecksTheUserAndOpensTheHome() throws Exception {
        LoginSelectActivity page = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        // Signs in only after the chooser is on screen, so the page reacts to the sign-in.
        SignIn.onTheScreenShown();
        // peekNextStartedActivity leaves the intent in place, so it can still be read below.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);

        // The home activity is started and the chooser finishes. The user's hospital is cached,
        // and a toast whose text begins as expected is shown.
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals("本地示例医院", DoctorInfoCacheManager.getInstance().getUserInfoDataOrNull().hospitalName);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("入驻链接还没有好"));
    }

    @Test
    public void profileShowsTheAccountAndLogsOutOnlyAfterConfirming() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        assertEquals(ServerData.user().getString("userNick"), ((TextView) profile.findViewById(R.id.user_nick_name)).getText().toString());
        assertEquals(GlobalConfig.getVersion(), ((TextView) profile.findViewById(R.id.more_version)).getText().toString());
        profile.findViewById(R.id.profile_auth_manage).performClick();
        assertEquals(AuthManageActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // The first logout attempt is cancelled with the dialog's left button, so the user stays
        // signed in.
        withText(profile.getWindow().getDecorView(), "退出登录").performClick();
        ShadowDialog.getLatestDialog().findViewById(com.taobao.selvodor.common.R.id.selvodor_dialog_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserInfo.getInstance().isLogin());

        // The second attempt is confirmed with the right button, which signs the user out.
        withText(profile.getWindow().getDecorView(), "退出登录").performClick();
        ShadowDialog.getLatestDialog().findViewById(com.taobao.selvodor.common.R.id.selvodor_dialog_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserInfo.getInstance().isLogin());
    }

    @Test
    public void aboutOpensTheAgreementFromRemoteConfig() {
        // The agreement link is read from this config group and key, so it is set before the page
        // is built.
        OrangeConfig.getInstance().setConfigs("selvodor_url_config",
                Collections.singletonMap("code_agree_url", "https://terms.example/agree.html"));
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        withText(about.getWindow().getDecorView(), "服务协议").performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        // The browser activity gets the configured URL unchanged in its "url" extra.
        assertEquals("https://terms.example/agree.html", web.getExtras().getString("url"));
    }
}
