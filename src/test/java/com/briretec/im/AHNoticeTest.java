/*
 * Checks notice delivery for one domain and biz pair. A notice posted to the server is polled,
 * delivered to an added listener, and then leaves the server's unread set. The test then pushes
 * the same id again, and a new id, through AHNoticeAgooHandler.sendMsg and expects only the new
 * one to reach the listener, formatted as id, biz type and content. The listener is removed in
 * finally so later tests start without it.
 */
package com.briretec.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briretec.client.model.AHPushMessage;
import com.briretec.im.interfaces.AHIMNoticeListener;
import com.briretec.im.model.AHIMNotice;
import com.briretec.im.push.AHNoticeAgooHandler;
import com.briretec.server.ClientApis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Notices: polled from the server, delivered once per id (also when pushed again), then acknowledged. */
@RunWith(RobolectricTestRunner.class)
public class AHNoticeTest {

    /**
     * Pumps the main looper every 10 ms until the condition holds or 5 seconds pass; on timeout it
     * returns without error and leaves the assertions that follow to fail.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void unreadNoticesArePolledDeliveredOnceAndAcknowledged() throws Exception {
        String id = ClientApis.postNotice("AIC_DOCTOR", "AIC_DOCTOR", "toast", "{\"text\":\"会员已开通\"}");
        List<String> delivered = new ArrayList<>();
        AHIMNoticeListener listener = notices -> {
            for (AHIMNotice n : notices) delivered.add(n.noticeId + ":" + n.bizType + ":" + n.content);
        };
        AHIMNoticeEngine.getNoticeService().addNoticeListener("AIC_DOCTOR", "AIC_DOCTOR", listener);
        try {
            // Waits for both delivery and the id leaving the unread set, because the lines below
            // check each one separately.
            idleUntil(() -> !delivered.isEmpty() && !ClientApis.unreadIds().contains(id));
            assertEquals(List.of(id + ":toast:{\"text\":\"会员已开通\"}"), delivered);
            assertTrue(ClientApis.unreadIds().isEmpty());

            // The same notice pushed again is not delivered a second time; a new one is.
            AHPushMessage again = new AHPushMessage();
            again.domain = "AIC_DOCTOR";
            again.pushId = id;
            again.bizType = "toast";
            // No looper is idled between sendMsg and the size checks, so delivery of a pushed
            // message is expected to happen within the call.
            AHNoticeAgooHandler.sendMsg(again);
            AHPushMessage fresh = new AHPushMessage();
            fresh.domain = "AIC_DOCTOR";
            fresh.pushId = "p-1";
            fresh.bizType = "router";
            // For the router biz type the body is a route, and it arrives as the notice's content.
            fresh.body = "/main/qa";
            AHNoticeAgooHandler.sendMsg(fresh);
            assertEquals(2, delivered.size());
            assertEquals("p-1:router:/main/qa", delivered.get(1));
        } finally {
            AHIMNoticeEngine.getNoticeService().removeNoticeListener("AIC_DOCTOR", "AIC_DOCTOR", listener);
        }
    }
}
