/*
 * Drives the H5 login activity under Robolectric. The test builds the activity with a url extra,
 * reaches its web view through the browser fragment, and feeds it bridge calls as the page's
 * script would. A call whose payload has no token must show the 登录失败 toast and leave the page
 * open. A call carrying encryptDrugSessionId must close the page and leave UserInfo signed in once
 * SignIn completes the login screen it asks for. The test signs out at the end.
 */
package com.taobao.alijk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;

import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.selvodor.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import com.taobao.mobile.dipei.login.SignIn;

/** The H5 login page: its script hands over the session token, which signs the user in and closes the page. */
@RunWith(RobolectricTestRunner.class)
public class LoginWebActivityTest {

    @Test
    public void theTokenFromThePageSignsInAndAMissingTokenFails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginWebActivity.class);
        intent.putExtra("url", "https://login.example/h5");
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main looper before the fragment's web view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        WVUCWebView web = page.getBrowserFragment().getWebView();
        // The leading space in the expected text requires the marker to be appended after the
        // existing agent string rather than replacing it.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" AppName/AH_Inspection"));

        // The empty JSON object carries no session token, so the call must fail.
        web.callJsBridge("hybrid://Login:1/loginSuccess?{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // Only a non-empty encryptDrugSessionId starts a sign-in.
        web.callJsBridge("hybrid://Login:2/loginSuccess?{\"encryptDrugSessionId\":\"token-1\"}");
        SignIn.onTheScreenShown(); // the account's sign-in asks for its login screen
        assertTrue(page.isFinishing());
        assertTrue(UserInfo.getInstance().isLogin());
        // setWeedOut(null) signs out, and the idle delivers the logout, so later tests start
        // without a session.
        new LoginUtil().setWeedOut(null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
