/*
 * Exercises the login module end to end through SignIn. LoginEvent posts on the default EventBus
 * reach onEvent, and local broadcasts for login, logout and login failure are recorded in order.
 * The first test goes from signed out, through a failed silent login, a sign-in from a page's
 * LoginUtil and a boot-time auto-login that renews the session id, to a logout, checking codes,
 * broadcasts and events at each step. The second test checks that the login screen's close button
 * gives code 3 and that signing in gives code 1.
 */
package com.taobao.mobile.dipei.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briretec.inspect.task.LoginInitTask;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.mobile.dipei.login.fragment.AliDoctorHalfTransparentUserLoginActivity;
import com.taobao.selvodor.common.R;
import com.taobao.selvodor.model.UserInfo;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The login module on the sign-in stand-in: login, auto-login at boot with the stored session, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Entries take the form action:type, for example NOTIFY_LOGIN_SUCCESS:smsLogin; a null type
     * prints as "null".
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * EventBus finds this public method by its name onEvent when the test registers itself.
     */
    public void onEvent(LoginEvent event) {
        heard.add(event.getLoginAction() + ":" + event.getLoginType());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginThenBootAutoLoginWithTheStoredSessionThenLogout() {
        Context context = RuntimeEnvironment.getApplication();
        // Registration comes before the first sign-in so that the smsLogin event is heard.
        EventBus.getDefault().register(this);
        List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(LoginAutoImpl.INTENT_ACTION_LOGIN);
        filter.addAction(LoginAutoImpl.INTENT_ACTION_LOGOUT);
        filter.addAction(LoginAutoImpl.INTENT_ACTION_LOGIN_FAILED);
        // Local broadcasts go through the main looper, so each idle() below delivers the pending
        // ones to this list.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);

        // signed out: the boot task does not try, and a silent login fails
        new LoginInitTask(0).run();
        idle();
        assertTrue(heard.isEmpty());
        List<Integer> codes = new ArrayList<>();
        // The callback returns the result of List.add, which is true, so the Handler treats each
        // message as handled.
        android.os.Handler listener = new android.os.Handler(Looper.getMainLooper(), msg -> codes.add(msg.what));
        LoginAutoImpl.getInstance().autologin(listener);
        idle();
        // Signed out, the silent login reports code 0 and nothing else.
        assertEquals(List.of(0), codes);
        assertEquals(List.of(LoginAutoImpl.INTENT_ACTION_LOGIN_FAILED), broadcasts);

        // a page asks for a login: the user signs in on the login screen, the page's callback hears success,
        // the user is known everywhere
        LoginUtil page = new LoginUtil(msg -> codes.add(msg.what));
        // loginState is already true right after reLogin, before the screen is completed.
        page.reLogin();
        assertTrue(page.loginState());
        SignIn.onTheScreenShown();
        // The success code 1 follows the earlier 0 because both listeners write into the same
        // list.
        assertEquals(List.of(0, 1), codes);
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals("local_doctor", page.getNick());
        assertEquals("10001", page.getUserId());
        // Index 1, because index 0 holds the failure broadcast from the silent login.
        assertEquals(LoginAutoImpl.INTENT_ACTION_LOGIN, broadcasts.get(1));
        // Saved to show that the boot auto-login issues a new session id.
        String firstSid = page.getSid();

        // next start: the stored session is renewed by the boot task's auto-login
        new LoginInitTask(0).run();
        idle();
        // The smsLogin event comes from the screen sign-in and the autoLogin event from the boot
        // task, in that order.
        assertEquals(List.of("NOTIFY_LOGIN_SUCCESS:smsLogin", "NOTIFY_LOGIN_SUCCESS:autoLogin"), heard);
        assertFalse(firstSid.equals(page.getSid()));

        // setWeedOut(null) is the logout: it clears the sid and the UserInfo login state.
        page.setWeedOut(null);
        idle();
        assertNull(page.getSid());
        assertFalse(UserInfo.getInstance().isLogin());
        assertEquals("NOTIFY_LOGOUT:null", heard.get(2));
        // The logout broadcast is the most recent one, whatever count came before it.
        assertEquals(LoginAutoImpl.INTENT_ACTION_LOGOUT, broadcasts.get(broadcasts.size() - 1));
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aLoginAskedWithoutASessionShowsTheAppsLoginScreenWhereClosingCancelsAndTheSmsCodeSignsIn() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> codes = new ArrayList<>();
        // the pool holds its handlers weakly: keep this one
        android.os.Handler listener = new android.os.Handler(Looper.getMainLooper(), msg -> codes.add(msg.what));
        // An explicit login without a session opens the app's half-transparent login screen from
        // the application context.
        LoginAutoImpl.getInstance().login(listener);
        idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AliDoctorHalfTransparentUserLoginActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<AliDoctorHalfTransparentUserLoginActivity> closed =
                Robolectric.buildActivity(AliDoctorHalfTransparentUserLoginActivity.class, shown).setup();
        // The close button's id is used as the resource spells it.
        closed.get().findViewById(R.id.half_mobile_login_cloase).performClick();
        idle();
        assertTrue(closed.get().isFinishing());
        // Closing reports only the cancel code 3, with no failure code before it.
        assertEquals(List.of(3), codes);
        assertFalse(UserInfo.getInstance().isLogin());

        // The same listener is reused; SignIn finds the newly shown screen and completes it,
        // adding code 1.
        LoginAutoImpl.getInstance().login(listener);
        SignIn.onTheScreenShown();
        assertEquals(List.of(3, 1), codes);
        assertTrue(UserInfo.getInstance().isLogin());
    }
}
