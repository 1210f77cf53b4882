/*
 * Checks the base screen's error handling through LoginScreen, a minimal subclass that enables the
 * not-logged-in view and counts refresh and retry calls. The first test starts logged out and
 * expects the login button to show. It then signs in while the screen is up and expects one
 * refresh, with the button hidden after a pause and resume. The second test signs in and drives
 * showErrorView with a null response and with a server error code, then hides the error views. It
 * then compares handleSidError on a real expired-session reply against the server error.
 */
package com.taobao.selvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.selvodor.base.DdtBaseActivity;
import com.taobao.selvodor.business.CheckRisksBusiness;
import com.taobao.selvodor.common.R;
import com.taobao.selvodor.model.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mtopsdk.mtop.domain.MtopResponse;
import com.taobao.mobile.dipei.login.SignIn;

/** The error paths every selvodor screen rests on: not logged in, network error, server error, session expired. */
@RunWith(RobolectricTestRunner.class)
public class DdtBaseActivityTest {

    /** A screen that, like the ones needing a user, shows the not-logged-in page. */
    public static class LoginScreen extends DdtBaseActivity {
        /**
         * Counters read by the tests to see that the base class called notifyRefresh and
         * onRefreshBtnClicked.
         */
        int refreshed;
        int retried;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only an empty frame is set as content, so the login and error views found below are
            // added by DdtBaseActivity itself.
            setContentView(new FrameLayout(this));
        }

        @Override
        public boolean isNotLoginViewEnabled() {
            return true;
        }

        @Override
        public void notifyRefresh() {
            refreshed++;
        }

        @Override
        public void onRefreshBtnClicked(View v) {
            retried++;
        }
    }

    @After
    public void logout() {
        new LoginUtil().setWeedOut(null);
    }

    @Test
    public void notLoggedInShowsTheLoginPageAndTheAutoLoginRefreshesTheScreen() {
        assertFalse(UserInfo.getInstance().isLogin());
        ActivityController<LoginScreen> controller = Robolectric.buildActivity(LoginScreen.class).setup();
        LoginScreen screen = controller.get();
        View loginButton = screen.findViewById(R.id.ddt_nologin_button);
        assertTrue(loginButton.isShown());

        SignIn.onTheScreenShown();
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals(1, screen.refreshed);

        // The button is checked as hidden only after a pause and resume cycle.
        controller.pause().resume();
        assertFalse(loginButton.isShown());
    }

    @Test
    public void networkAndServerErrorsShowTheirPageWithRetryAndAnExpiredSessionIsRecognised() {
        SignIn.asTheDoctor();
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();

        // A null response is shown as a network error, with a retry button that reaches
        // onRefreshBtnClicked.
        screen.showErrorView((MtopResponse) null);
        TextView message = screen.findViewById(R.id.selvodor_exception_message);
        assertTrue(message.isShown());
        assertEquals(screen.getString(R.string.selvodor_exception_net_error), message.getText().toString());
        screen.findViewById(R.id.selvodor_exception_retry).performClick();
        assertEquals(1, screen.retried);

        MtopResponse serverError = new MtopResponse();
        serverError.setRetCode("FAIL_SYS_SERVICE_INNER_FAULT");
        screen.showErrorView(serverError);
        assertEquals(screen.getString(R.string.selvodor_exception_server_error), message.getText().toString());
        screen.hideAllExceptionView();
        assertFalse(message.isShown());

        // Signing out here makes the next request fail with a real session-expired reply, which
        // handleSidError must recognise while the server error is not.
        new LoginUtil().setWeedOut(null);
        BizTestSupport.Answer answer = BizTestSupport.call(new CheckRisksBusiness(), b -> ((CheckRisksBusiness) b).checkRisks());
        assertTrue(screen.handleSidError(answer.error));
        assertFalse(screen.handleSidError(serverError));
    }
}
