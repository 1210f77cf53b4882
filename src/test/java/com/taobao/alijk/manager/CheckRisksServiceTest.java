/*
 * Signs in through SignIn and sets the stored server user's riskLevel to FACE_RECOGNITION. It then
 * starts CheckRisksService and waits until the session turns invalid, expecting a sign-out and the
 * real-name toast. The @After hook removes the risk entry and signs out, so neither carries into
 * other tests.
 */
package com.taobao.alijk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briretec.server.ServerData;
import com.taobao.login4android.Login;
import com.taobao.mobile.dipei.login.LoginUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import com.taobao.mobile.dipei.login.SignIn;

/** The risk check after sign-in: a face-recognition risk without a resident number signs the user out. */
@RunWith(RobolectricTestRunner.class)
public class CheckRisksServiceTest {

    @After
    public void clearRisk() {
        // Removes the risk so a later sign-in in another test is not signed out again.
        ServerData.user().remove("riskLevel");
        new LoginUtil().setWeedOut(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFaceRiskWithoutResidentNumberSignsOut() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Login.checkSessionValid());
        ServerData.user().put("riskLevel", "FACE_RECOGNITION");

        CheckRisksService.getInstance().startService();
        // Polls at most 3000 rounds; each round advances the looper clock by 100 ms and sleeps 10
        // ms of real time, so work not driven by the looper can also progress. The loop stops as
        // soon as the session is invalid.
        for (int i = 0; i < 3000 && Login.checkSessionValid(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertFalse(Login.checkSessionValid());
        // The toast is the observable reason for the sign-out.
        assertEquals("您尚未完成实名认证，请联系客服！", ShadowToast.getTextOfLatestToast());
    }
}
