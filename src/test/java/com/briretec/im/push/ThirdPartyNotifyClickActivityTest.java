/*
 * Starts ThirdPartyNotifyClickActivity with vendor extras and checks what reaches a listener
 * registered on AHPushListenerMgr. With an id, a task id and a JSON body whose exts carry a
 * buttonUrl, one click is handed on. That click carries a bundle_intent whose data is the URL and
 * whose component is the app's entry activity, and it sets is_third_channel to true. With no
 * extras nothing is handed on and a toast is shown instead. Registration is undone in finally
 * because the manager is a shared instance.
 */
package com.briretec.im.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.briretec.client.callback.INotificationListener;
import com.briretec.client.handler.AHPushListenerMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A phone maker's push click lands on the trampoline screen, which hands the message's page on as a notification click. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyNotifyClickActivityTest {

    @Test
    public void aVendorClickIsHandedOnWithItsPageAndAnUnreadableOneToasts() {
        // Each click the listener hears is kept, so the count can show that the second launch
        // added none.
        List<Intent> clicks = new ArrayList<>();
        INotificationListener listener = new INotificationListener() {
            @Override
            public void onNoticationClicked(Context context, Intent intent) {
                clicks.add(intent);
            }

            @Override
            public void onNoticationDismiss(String messageId) {
            }
        };
        AHPushListenerMgr.getInstance().registerListener(listener);
        try {
            // The body's exts.buttonUrl becomes the data of the inner page intent checked below.
            Intent vendor = new Intent(RuntimeEnvironment.getApplication(), ThirdPartyNotifyClickActivity.class)
                    .putExtra("id", "v1").putExtra("task_id", "t1").putExtra("body",
                            "{\"title\":\"新回复\",\"exts\":{\"buttonUrl\":\"/main/qa\",\"pushId\":\"p9\",\"tag\":\"answer\"}}");
            Robolectric.buildActivity(ThirdPartyNotifyClickActivity.class, vendor).setup();
            // Handing on may be posted to the main looper, so the looper is drained before
            // counting.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, clicks.size());
            Intent page = clicks.get(0).getParcelableExtra("bundle_intent");
            assertEquals("/main/qa", page.getDataString());
            assertEquals("com.briretec.llm.assistant.main.DrEntryActivity", page.getComponent().getClassName());
            assertTrue(clicks.get(0).getBooleanExtra("is_third_channel", false));

            // A click without the message: nothing is handed on, the user is told to look in the app.
            Robolectric.buildActivity(ThirdPartyNotifyClickActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ThirdPartyNotifyClickActivity.class)).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // Still one click, because the bare launch did not reach the listener.
            assertEquals(1, clicks.size());
            assertEquals("暂不支持此功能,请到应用内查看", ShadowToast.getTextOfLatestToast());
        } finally {
            AHPushListenerMgr.getInstance().unregisterListener(listener);
        }
    }
}
