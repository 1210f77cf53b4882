/*
 * Checks that a sign-in made after the push manager registers on the event bus connects the push
 * client and binds it to the signed-in user's id. Registration comes first so the sign-in event is
 * received. Idling the main looper runs the work the sign-in posts. The test then logs out so
 * later tests start signed out.
 */
package com.taobao.alijk.accs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.accs.ACCSClient;
import com.taobao.login4android.Login;
import com.taobao.mobile.dipei.login.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.taobao.mobile.dipei.login.SignIn;

/** The push binding: once registered on the event bus, a sign-in binds the push channel to the user. */
@RunWith(RobolectricTestRunner.class)
public class AccsManagerTest {

    @Test
    public void signingInBindsThePushChannelToTheUser() {
        AccsManager.getInstance().registerEventBus();
        SignIn.asTheDoctor();
        // Runs the main-thread work queued by the sign-in before the client is checked.
        shadowOf(Looper.getMainLooper()).idle();

        ACCSClient client = ACCSClient.getAccsClient();
        assertTrue(client.isAccsConnected());
        assertEquals(Login.getUserId(), client.getBoundUser());
        new LoginUtil().setWeedOut(null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
