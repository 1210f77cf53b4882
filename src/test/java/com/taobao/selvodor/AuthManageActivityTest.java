/*
 * Drives the permission list end to end under Robolectric. It initialises the router library and
 * runs the app's router task with the test application, then grants only the camera permission. It
 * opens the list's route from a bare activity and builds the started activity from the recorded
 * intent. It checks that the camera row and the audio row show different status strings. It then
 * checks that clicking the audio row starts the detail activity with a type extra of 4 and a false
 * status extra.
 */
package com.taobao.selvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.inspect.task.ARouterTask;
import com.briretec.llm.assistant.main.R;
import com.briretec.router.core.AHRouter;
import com.taobao.selvodor.activity.AuthInfoActivity;
import com.taobao.selvodor.activity.AuthManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permission list, opened by its route as the settings page opens it: each row shows its grant and opens its detail page. */
@RunWith(RobolectricTestRunner.class)
public class AuthManageActivityTest {

    @Test
    public void permissionListShowsEachGrantAndOpensItsDetail() throws Exception {
        // The router library and the app's router task are both set up here, in this order, before
        // the route below is opened.
        ARouter.init(RuntimeEnvironment.getApplication());
        ARouterTask routerTask = new ARouterTask(0);
        routerTask.setApplication(RuntimeEnvironment.getApplication());
        routerTask.run();
        // Only the camera is granted, so the camera row should read as granted while the audio row
        // stays ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AHRouter.open(from, "/permission/auto_manage").isSuccess());
        // Idling the main looper lets any posted navigation run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(AuthManageActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is handed to the built activity, so the list screen sees the same
        // extras as a routed launch.
        Activity list = Robolectric.buildActivity(AuthManageActivity.class, started).setup().get();

        TextView camera = list.findViewById(R.id.tv_permission_photo_status);
        TextView audio = list.findViewById(R.id.tv_permission_audio_status);
        assertEquals(list.getString(R.string.selvodor_in_auth_manage_status_ok), camera.getText().toString());
        assertEquals(list.getString(R.string.selvodor_in_auth_manage_status), audio.getText().toString());

        list.findViewById(R.id.rl_permission_audio).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(AuthInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The extras are read with defaults (0 and true) that differ from the expected values, so
        // each assertion fails if its extra is missing.
        assertEquals(4, detail.getIntExtra(AuthInfoActivity.PERMISSION_TYPE, 0));
        assertFalse(detail.getBooleanExtra(AuthInfoActivity.PERMISSION_STATUS, true));
    }
}
