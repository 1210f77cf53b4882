/*
 * Runs the task numbered 62, then calls the voice channel's methods through the engine's
 * messenger, idling the main looper after each send. The overlay shows only while an activity is
 * in the foreground; it is attached to that page's decor view and removed again by hideOverlay.
 * startRecording answers false until the RECORD_AUDIO permission is granted and true afterwards.
 * stopRecording succeeds, and pauseRecording is not implemented.
 */
package com.briretec.inspect.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.briretec.boottask.Task;
import com.briretec.inspect.task.TaskFactory;
import com.briretec.llm.assistant.component.VoiceRecordingOverlay;
import com.idlefish.flutterboost.FlutterBoost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The voice channel that the Flutter boot task registers: the recording overlay on the foreground page, the start rules. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChannelTest {
    private static final String VOICE = "com.briretec.llm.assistant/voice";

    private static final class Answer implements MethodChannel.Result {
        String kind;
        Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            value = errorCode;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }

    private static Answer call(BinaryMessenger messenger, String method, Map<String, Object> args) {
        Answer answer = new Answer();
        assertTrue(messenger.send(VOICE, new MethodCall(method, args), answer));
        // Idling after send lets answers posted to the main looper arrive before the caller reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /**
     * Looks only at the decor view's direct children, so an overlay nested deeper would count as
     * absent.
     */
    private static VoiceRecordingOverlay overlayOn(Activity page) {
        ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof VoiceRecordingOverlay) {
                return (VoiceRecordingOverlay) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void overlayShowsOnTheForegroundPageAndRecordingStartsOnlyWithTheMicrophone() {
        Task flutterInit = new TaskFactory().getTask(62);
        flutterInit.run();
        BinaryMessenger messenger = FlutterBoost.instance().getEngine().getDartExecutor().getBinaryMessenger();

        // No activity has been built yet, so showing the overlay answers with an error.
        assertEquals("error", call(messenger, "showOverlay", null).kind);
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Map<String, Object> style = new HashMap<>();
        // A style value of 1 is passed to both showOverlay and setWaveStyle.
        style.put("style", 1);
        assertEquals("success", call(messenger, "showOverlay", style).kind);
        VoiceRecordingOverlay overlay = overlayOn(page);
        assertNotNull(overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("success", call(messenger, "setWaveStyle", style).kind);
        assertEquals("success", call(messenger, "hideOverlay", null).kind);
        // After hideOverlay the search finds nothing, so the view is detached rather than just
        // made invisible.
        assertNull(overlayOn(page));

        // The outcome is carried in the answer's value, false here, rather than as an error kind.
        assertEquals("without the microphone nothing records", false, call(messenger, "startRecording", null).value);
        // Granting through the application's shadow makes the next call's permission check pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(true, call(messenger, "startRecording", null).value);
        assertEquals("success", call(messenger, "stopRecording", null).kind);
        assertEquals("notImplemented", call(messenger, "pauseRecording", null).kind);
    }
}
