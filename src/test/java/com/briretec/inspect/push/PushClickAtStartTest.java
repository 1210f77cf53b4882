package com.briretec.inspect.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.briretec.client.handler.AHPushListenerMgr;
import com.briretec.im.push.DefaultPushNotificationHandler;
import com.briretec.inspect.boot.Booter;
import com.briretec.llm.assistant.main.home.MainActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push handler the start registers: a notification clicked before the boot ends opens its page once it ends. */
@RunWith(RobolectricTestRunner.class)
public class PushClickAtStartTest {

    @Test
    public void aClickBeforeTheBootEndsOpensItsPageWhenTheBootEnds() {
        Application app = RuntimeEnvironment.getApplication();
        Intent click = new Intent().putExtra(DefaultPushNotificationHandler.BUNDLE_INTENT, new Intent(app, MainActivity.class));
        // what the notification's click receiver hands on
        AHPushListenerMgr.getInstance().onNoticationClicked(app, click);
        assertNull(shadowOf(app).getNextStartedActivity());

        // what the launcher posts when the boot ends
        EventBus.getDefault().post(new Booter.BootFinishEvent());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("push", opened.getStringExtra("outer_from"));
    }
}
