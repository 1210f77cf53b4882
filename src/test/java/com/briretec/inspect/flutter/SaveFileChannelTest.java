/*
 * Sends pickSaveFilePath over the native bridge channel, which starts SaveFilePickerActivity, and
 * that screen opens a create-document picker for a result. The test recreates the picker screen
 * while the picker is open and checks that Flutter gets no answer and that no second picker is
 * started. Only the returned document URI yields a success whose map contains a token. The Answer
 * type is shared with FlutterChannelsTest, where kind stays null until a result arrives.
 */
package com.briretec.inspect.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.briretec.inspect.task.TaskFactory;
import com.idlefish.flutterboost.FlutterBoost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

/** The native bridge's save-as pick: the proxy screen opens the system picker and answers Flutter once. */
@RunWith(RobolectricTestRunner.class)
public class SaveFileChannelTest {
    @Test
    public void aPickerScreenRecreatedWhileOpenAnswersOnlyThePickedFile() {
        // The task numbered 62 must run before the engine's messenger is read.
        new TaskFactory().getTask(62).run();
        BinaryMessenger messenger = FlutterBoost.instance().getEngine().getDartExecutor().getBinaryMessenger();
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        Map<String, Object> args = new HashMap<>();
        args.put("fileName", "report.pdf");
        FlutterChannelsTest.Answer answer = new FlutterChannelsTest.Answer();
        assertTrue(messenger.send("com.briretec.llm.assistant/native_bridge", new MethodCall("pickSaveFilePath", args), answer));
        // The picker screen's intent is recorded rather than launched, so the screen is built from
        // it here.
        Intent proxy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SaveFilePickerActivity> proxyScreen =
                Robolectric.buildActivity(SaveFilePickerActivity.class, proxy).setup();
        Intent picker = shadowOf(proxyScreen.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());

        // recreate runs the destroy and create path, as on a configuration change, while the
        // picker is still pending.
        proxyScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no answer while the picker is open", answer.kind);
        ShadowActivity.IntentForResult again = shadowOf(proxyScreen.get()).getNextStartedActivityForResult();
        // Either nothing new was started, or what was started is not another create-document
        // picker.
        assertTrue("no second picker", again == null || !Intent.ACTION_CREATE_DOCUMENT.equals(again.intent.getAction()));
        // The result goes to the recreated instance, with the first picker intent as the request.
        shadowOf(proxyScreen.get()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://docs/report.pdf")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", answer.kind);
        assertTrue(((Map<?, ?>) answer.value).containsKey("token"));
    }
}
