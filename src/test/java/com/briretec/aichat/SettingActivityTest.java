package com.briretec.aichat;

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
import com.briretec.aichat.activity.SettingActivity;
import com.briretec.inspect.task.ARouterTask;
import com.briretec.llm.assistant.main.R;
import com.taobao.selvodor.activity.AuthInfoActivity;
import com.taobao.selvodor.activity.AuthManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: the permission row opens the permission list by its route, whose rows show each grant and open its detail page. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static Activity next(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void permissionRowOpensThePermissionListAndItsDetail() {
        ARouter.init(RuntimeEnvironment.getApplication());
        ARouterTask routerTask = new ARouterTask(0);
        routerTask.setApplication(RuntimeEnvironment.getApplication());
        routerTask.run();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.settings_permission_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity list = next(settings);
        assertTrue(list instanceof AuthManageActivity);
        TextView camera = list.findViewById(R.id.tv_permission_photo_status);
        TextView audio = list.findViewById(R.id.tv_permission_audio_status);
        assertEquals(list.getString(R.string.selvodor_in_auth_manage_status_ok), camera.getText().toString());
        assertEquals(list.getString(R.string.selvodor_in_auth_manage_status), audio.getText().toString());

        list.findViewById(R.id.rl_permission_audio).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(AuthInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra(AuthInfoActivity.PERMISSION_TYPE, 0));
        assertFalse(detail.getBooleanExtra(AuthInfoActivity.PERMISSION_STATUS, true));
    }
}
