/*
 * Follows a push message from start to finish. Registration with a channel config must reach
 * onSuccess and nothing else. A message intent is then started on the push intent service, which
 * parses the body, tells the registered push listener and posts one notification with the body's
 * title and text. The notification's content and delete intents are replayed into
 * NotificationClickReceiver, which reports the click and the dismissal to the notification
 * listener and records the dismissal with the push register. Both listeners sit on the shared
 * AHPushListenerMgr singleton, so they are removed in finally.
 */
package com.briretec.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.briretec.client.ahpush.AHPushRegister;
import com.briretec.client.callback.INotificationListener;
import com.briretec.client.callback.IPushChannelCallback;
import com.briretec.client.handler.AHPushListenerMgr;
import com.briretec.client.model.PushBaseModel;
import com.briretec.client.model.PushChannelConfig;
import com.briretec.client.notification.NotificationClickReceiver;
import com.mellazo.user.TaobaoIntentService;
import com.taobao.agoo.TaobaoRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Push: registration, a message through the Agoo service to a notification, then its click and dismiss. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void registeredPushMessageBecomesANotificationThatReportsClickAndDismiss() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        PushChannelConfig config = new PushChannelConfig.Builder().build("60042318", "ttid@test", 0);
        AHPushRegister.register(app, config, new IPushChannelCallback() {
            @Override
            public void onChannelCallback(PushConstant.channel channel) {
                seen.add("channel " + channel);
            }

            @Override
            public void onSuccess(String deviceToken) {
                seen.add("token");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                seen.add("failed " + errorMsg);
            }
        });
        // Exactly one token callback and no channel or failure callback: the list must equal that
        // single entry.
        assertEquals(List.of("token"), seen);
        // Registration also names the intent service that receives pushes, and the next step
        // starts that service directly.
        assertEquals(TaobaoIntentService.class.getName(), TaobaoRegister.getAgooMsgReceiveService());

        PushListener listener = new PushListener() {
            @Override
            public void onMessage(PushBaseModel model) {
                seen.add("message " + model.messageId);
            }
        };
        INotificationListener clicks = new INotificationListener() {
            @Override
            public void onNoticationClicked(Context context, Intent intent) {
                seen.add("clicked " + intent.getStringExtra("bundle_message_id"));
            }

            @Override
            public void onNoticationDismiss(String messageId) {
                seen.add("dismissed " + messageId);
            }
        };
        AHPushListenerMgr.getInstance().registerListener(listener);
        AHPushListenerMgr.getInstance().registerListener(clicks);
        try {
            // The message carries an id, a task id and a JSON body; the body's title and text are
            // the ones the notification must show.
            Intent push = new Intent().putExtra("id", "m1").putExtra("task_id", "t1").putExtra("body",
                    "{\"title\":\"新回复\",\"text\":\"医生回答了你的问题\",\"exts\":{\"needPush\":true,\"buttonUrl\":\"/main/qa\"}}");
            // Creates the service and delivers the intent through onStartCommand, so the message
            // is handled on the service's own path.
            Robolectric.buildService(TaobaoIntentService.class, push).create().startCommand(0, 1);
            // Listener calls are posted to the main thread and run only once the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(seen.contains("message m1"));

            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            // This one message must produce exactly one notification.
            assertEquals(1, shown.size());
            assertEquals("新回复", shadowOf(shown.get(0)).getContentTitle().toString());
            assertEquals("医生回答了你的问题", shadowOf(shown.get(0)).getContentText().toString());

            // The intents saved inside the pending intents are replayed by hand into a fresh
            // receiver, as the system would do on a tap or a swipe.
            Intent click = shadowOf(shown.get(0).contentIntent).getSavedIntent();
            new NotificationClickReceiver().onReceive(app, click);
            Intent dismiss = shadowOf(shown.get(0).deleteIntent).getSavedIntent();
            new NotificationClickReceiver().onReceive(app, dismiss);
            assertTrue(seen.contains("clicked m1"));
            assertTrue(seen.contains("dismissed m1"));
            assertNotNull(TaobaoRegister.dismissed);
            // The latest dismissal recorded by the register must be this message's id.
            assertEquals("m1", TaobaoRegister.dismissed.get(TaobaoRegister.dismissed.size() - 1));
        } finally {
            // The manager is a process-wide singleton, so listeners left registered would go on
            // seeing messages in later tests.
            AHPushListenerMgr.getInstance().unregisterListener(listener);
            AHPushListenerMgr.getInstance().unregisterListener(clicks);
        }
    }
}
