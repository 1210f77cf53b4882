/*
 * Tests the path from the chat's camera button to the caller's callback, under Robolectric. The
 * helper opens the album switch from a plain activity, and the switch then asks for the camera
 * with an output URI. Each test delivers a camera result and checks that the callback got the
 * photo path or a cancel, and that the switch finishes. The controller is kept in a field so one
 * test can recreate the switch, as after a screen turn. That test checks that the new instance
 * does not ask for the camera again and still reports the photo.
 */
package com.taobao.alijk.album.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.taobao.selvodor.album.helper.AlbumHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The chat's camera button: AlbumHelper opens the album switch in camera mode, the photo's path comes back. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSwitchAcitivityTest {
    /**
     * Records what the callback receives, in order: the first image path on success, or "cancel".
     */
    private final List<String> answers = new ArrayList<>();
    private final AlbumHelper.Callback callback = new AlbumHelper.Callback() {
        @Override
        public void success(String[] imagePath) {
            answers.add(imagePath[0]);
        }

        @Override
        public void cancel() {
            answers.add("cancel");
        }
    };
    /**
     * Set by openCamera, so a test can recreate the same switch.
     */
    private ActivityController<AlbumSwitchAcitivity> switchScreen;

    /** Opens the switch as the chat does (one photo, no crop, camera only) and returns it with the camera request it made. */
    private ShadowActivity.IntentForResult openCamera(Activity[] opened) throws Exception {
        // each test has its own data folder: FileProvider's roots, kept for the process, are read again
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Grants the camera permission up front so the switch's first request is the camera
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // AlbumHelper drops a second open within 500 ms (wall clock) of the last one
        Thread.sleep(600);
        AlbumHelper.getInstance().openAlbum(chat, callback, 1, Color.GREEN, false, false, 1f, 2);
        // The helper started the switch from the plain activity; that intent is reused to build
        // the switch.
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(AlbumSwitchAcitivity.class.getName(), open.getComponent().getClassName());
        switchScreen = Robolectric.buildActivity(AlbumSwitchAcitivity.class, open).setup();
        opened[0] = switchScreen.get();
        // Returns the first request the switch made for a result, which the tests expect to be the
        // camera.
        return shadowOf(opened[0]).getNextStartedActivityForResult();
    }

    @Test
    public void thePhotoTakenReachesTheCaller() throws Exception {
        Activity[] album = new Activity[1];
        ShadowActivity.IntentForResult camera = openCamera(album);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's file provider authority.
        assertEquals("com.briretec.llm.assistant.provider", output.getAuthority());

        // Hands the result back to the switch as the answer to its own camera request.
        shadowOf(album[0]).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, answers.size());
        // The reported path ends with the file name the camera was told to write.
        assertTrue(answers.get(0).endsWith(output.getLastPathSegment()));
        assertTrue(album[0].isFinishing());
    }

    @Test
    public void aCancelledCameraTellsTheCallerAndCloses() throws Exception {
        Activity[] album = new Activity[1];
        ShadowActivity.IntentForResult camera = openCamera(album);
        shadowOf(album[0]).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", answers.get(0));
        assertTrue(album[0].isFinishing());
    }

    @Test
    public void aPhotoTakenWhileTheScreenTurnedReachesTheCaller() throws Exception {
        ShadowActivity.IntentForResult camera = openCamera(new Activity[1]);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreates the switch as after a screen turn. The loop then drains every request the new
        // instance made and checks that none opens the camera again.
        AlbumSwitchAcitivity turned = switchScreen.recreate().get();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(turned).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.intent.getAction()); // the camera is not opened again
        }

        // The camera request was made by the old instance, so the result is passed straight to the
        // new one with the switch's camera request code.
        turned.onActivityResult(AlbumSwitchAcitivity.REQUEST_CODE_CAPTURE_CAMEIA, Activity.RESULT_OK, null);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).endsWith(output.getLastPathSegment()));
        assertTrue(turned.isFinishing());
    }
}
