/*
 * Drives the logout confirmation from a signed-in state. A test sign-in is made and the main
 * looper idled so its posted work lands. The dialog is then shown, its right button clicked and
 * the looper idled again, before the test checks that the user id is gone and the dialog has
 * closed.
 */
package com.briretec.aichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.briretec.aichat.controller.LogoutBottomDialogController;
import com.briretec.llm.assistant.main.R;
import com.taobao.login4android.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import com.taobao.mobile.dipei.login.SignIn;

/** Settings' logout: the bottom dialog asks, and "继续退出" signs the local user out. */
@RunWith(RobolectricTestRunner.class)
public class LogoutBottomDialogControllerTest {

    @Test
    public void confirmingTheLogoutDialogSignsOut() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SignIn.asTheDoctor();
        // Sign-in completes through work posted to the main thread, so the looper must be drained
        // before the user id can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Login.getUserId());

        new LogoutBottomDialogController(page).showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出登录", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The right button is the confirming one. Its sign-out also finishes through posted work,
        // hence the idle after the click.
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(Login.getUserId());
        assertFalse(dialog.isShowing());
    }
}
