/*
 * Opens AuthInfoActivity with a permission type code and a granted flag as extras. For type 4 not
 * granted, the page must show the ..._audio_que1_title string and a dialog titled 开启麦克风权限, whose
 * left button dismisses it. Clicking the status view must then open the system's details settings
 * page for this app. For type 2 granted, no dialog appears, and type 0 finishes the page at once.
 */
package com.taobao.selvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.briretec.llm.assistant.main.R;
import com.taobao.selvodor.activity.AuthInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The permission detail page opened from the permission list. */
@RunWith(RobolectricTestRunner.class)
public class AuthInfoActivityTest {

    /**
     * setup() runs create, start and resume, so any dialog the page shows while opening is already
     * visible.
     */
    private static AuthInfoActivity open(int type, boolean granted) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AuthInfoActivity.class)
                .putExtra(AuthInfoActivity.PERMISSION_TYPE, type)
                .putExtra(AuthInfoActivity.PERMISSION_STATUS, granted);
        return Robolectric.buildActivity(AuthInfoActivity.class, intent).setup().get();
    }

    @Test
    public void notGrantedPermissionExplainsItselfAndOffersTheRequest() {
        AuthInfoActivity page = open(4, false);
        assertEquals(page.getString(R.string.selvodor_in_auth_info_audio_que1_title),
                ((TextView) page.findViewById(R.id.tv_permission_loc)).getText().toString());
        // Returns the most recent dialog shown, here the one the page opened on its own.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("开启麦克风权限", ((TextView) dialog.findViewById(R.id.selvodor_dialog_title)).getText().toString());
        // The left button only dismisses the dialog; the settings request is checked separately
        // below.
        dialog.findViewById(R.id.selvodor_dialog_left).performClick();
        assertFalse(dialog.isShowing());

        page.findViewById(R.id.tv_permission_status).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this app's own package.
        assertEquals("package:" + page.getPackageName(), settings.getData().toString());
    }

    @Test
    public void grantedPermissionShowsNoDialogAndAMissingTypeClosesThePage() {
        open(2, true);
        // Robolectric resets dialog state between tests, so null means this page showed none.
        assertNull(ShadowDialog.getLatestDialog());
        // Type 0 is not a permission the page knows, so it closes itself during setup.
        assertTrue(open(0, true).isFinishing());
    }
}
