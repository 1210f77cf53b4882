/*
 * Drives the first-start consent flow through a two-stage boot and checks that the later task
 * stays blocked until the user agrees. bootWithConsent builds a Project whose task 1 is the
 * privacy task and whose task 2, placed after a barrier, only records its name in ran. After each
 * step, idle flushes the main looper so that what a click posts there has taken effect. The single
 * test refuses, comes back from the follow-up dialog, then agrees, and checks the stored consent
 * flag.
 */
package com.briretec.inspect.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.briretec.boottask.Project;
import com.briretec.boottask.Task;
import com.briretec.inspect.task.PrivacyPolicyTask;
import com.briretec.llm.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The first-start consent: the boot waits behind the privacy task until the user agrees. */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox: the page stack registers its activity callbacks on the first application only.
@Config(qualifiers = "xxhdpi")
public class PrivacyConsentTest {

    /**
     * Names of the non-privacy tasks in the order they ran; while it is empty, the boot is still
     * held behind consent.
     */
    private final List<String> ran = new ArrayList<>();

    private Project bootWithConsent() {
        // Any id other than 1 becomes a task named "later", so task 2 is the one whose run the
        // test watches; the progress listener does nothing.
        return Project.createBuilder(id -> id == 1 ? new PrivacyPolicyTask(1) : new Task(id, "later") {
            @Override
            public void run() {
                ran.add(getName());
            }
        }, (name, infos, total) -> { }).add(1, true).barrier().add(2, true).finish();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper; without this, the effects that clicks
        // post there would not be visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One start per process (the consent helper is a singleton): refuse, ask again, then agree. */
    @Test
    public void refusingAsksAgainThenAgreeingStoresConsentAndLetsTheBootGoOn() {
        Robolectric.buildActivity(Activity.class).setup();
        Project project = bootWithConsent();
        project.start();
        idle();

        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof PrivacyDialog && first.isShowing());
        assertTrue(((TextView) first.findViewById(R.id.selvodor_privacy_content)).getText().toString().contains("《隐私政策》"));

        first.findViewById(R.id.selvodor_privacy_disagree).performClick();
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // Refusing closes the consent dialog and shows a different dialog in its place.
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertFalse(first.isShowing());

        again.findViewById(R.id.selvodor_privacy_positiveBtn).performClick();
        idle();
        // The follow-up dialog's positive button brings the original consent dialog back, and task
        // 2 still has not run.
        assertTrue(first.isShowing());
        assertTrue(ran.isEmpty());

        first.findViewById(R.id.selvodor_privacy_agree).performClick();
        idle();

        assertEquals(List.of("later"), ran);
        assertEquals(Project.RUN_FINISHED, project.getRunState());
        // The flag is read with a default of false, so true shows that agreeing wrote it.
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences(PrivacyPolicyCheckUtils.GUIDE_PREFERENCE, Context.MODE_PRIVATE)
                .getBoolean(PrivacyPolicyCheckUtils.SP_PRIVACY_POLICY_VERSION, false));
    }
}
