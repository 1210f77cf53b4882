/*
 * Tests the permission task built by AhPermissionUtil on two paths. If the permission is already
 * granted, execute runs the granted callback at once. If it is not, execute starts
 * AhPermissionActivity, which requests the permission; the test then feeds a denial into that
 * screen's result handler and checks that the denied callback runs and the screen finishes. Both
 * paths write into one shared list, so a single equality check shows which callback fired and how
 * often.
 */
package com.briretec.ahpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** A permission task: granted at once, or asked through AhPermissionActivity and answered. */
@RunWith(RobolectricTestRunner.class)
public class AhPermissionUtilTest {
    /**
     * Each callback appends one word, so the list shows which callback ran and that it ran only
     * once. JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    private AhPermissionUtil.PermissionRequestTask task(Activity page, String permission) {
        return AhPermissionUtil.buildPermissionTask(page, new String[]{permission})
                .setTaskOnPermissionGranted(() -> results.add("granted"))
                .setTaskOnPermissionDenied(() -> results.add("denied"));
    }

    @Test
    public void grantedPermissionRunsTheTaskAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission on the application's shadow before execute makes the permission
        // check pass, so no asking screen is started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        task(page, Manifest.permission.CAMERA).execute();
        assertEquals(List.of("granted"), results);
    }

    @Test
    public void missingPermissionIsAskedAndADenialReachesTheTask() {
        Application app = RuntimeEnvironment.getApplication();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        task(page, Manifest.permission.RECORD_AUDIO).execute();
        // Nothing has been answered yet, so neither callback may have run by the time execute
        // returns.
        assertTrue(results.isEmpty());

        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(AhPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Builds the started screen from the exact intent, so it reads the permissions the task
        // put into it.
        AhPermissionActivity asking = Robolectric.buildActivity(AhPermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        // Answers with the request code and permissions the screen actually sent, as the platform
        // would.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied"), results);
        assertTrue(asking.isFinishing());
    }
}
