package com.briretec.client.tracelog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.briretec.client.monitor.AHMonitor;
import com.briretec.server.ClientApis;
import com.taobao.mobile.dipei.JKApplicationLike;
import com.taobao.orange.OrangeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** After consent the app's monitor logs go to the bound trace-log service, which uploads them when the app goes to the background. */
@RunWith(RobolectricTestRunner.class)
public class TraceLogServiceTest {

    /** Waits until the trace-log worker has handed on what was queued before. */
    private static void drainWorker() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("trace_log_worker".equals(thread.getName())) {
                CountDownLatch done = new CountDownLatch(1);
                new Handler(((HandlerThread) thread).getLooper()).post(done::countDown);
                assertTrue(done.await(30, TimeUnit.SECONDS));
            }
        }
    }

    @Test
    public void aMonitorLogIsUploadedThroughTheServiceWhenTheAppGoesToTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android binds the app's own service: here Robolectric hands over the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TraceLogService.class),
                new ComponentName(app, TraceLogService.class),
                Robolectric.buildService(TraceLogService.class).create().get().onBind(null));
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        JKApplicationLike.onAgreePrivacyPolicy(true);
        // The remote config: logging on, every process on the server channel.
        OrangeConfig.getInstance().setConfigs(TraceLog.ORANGE_NAMESPACE, Map.of("trace_log_switch", "1", "mtop_simple", "101"));
        shadowOf(Looper.getMainLooper()).idle();

        int before = ClientApis.USER_LOGS.size();
        AHMonitor.log("router", "AHRouter", "open", "/main/qa");
        drainWorker();
        page.pause().stop();
        long end = System.currentTimeMillis() + 30000;
        while (ClientApis.USER_LOGS.size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String batch = String.join("\n", ClientApis.USER_LOGS.subList(before, ClientApis.USER_LOGS.size()));
        assertTrue(batch, batch.contains("/main/qa") && batch.contains("router"));
    }
}
