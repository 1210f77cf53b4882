package com.taobao.diandian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.analytics.core.SimpleVariables;
import com.briretec.inspect.task.AdReasonTask;
import com.briretec.server.VendorApis;
import com.bytedance.ads.convert.BDConvert;
import com.taobao.orange.OrangeConfig;
import com.taobao.selvodor.utils.AHDeviceInfoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The boot task AdReasonTask: OAID report to the server and ad-attribution start, behind their Orange switches. */
@RunWith(RobolectricTestRunner.class)
public class AdReasonTaskTest {

    private static List<JSONObject> awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (VendorApis.events().size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return VendorApis.events();
    }

    @Test
    public void reportsTheOaidOnceCollectionIsAgreedAndStartsAttribution() throws Exception {
        int before = VendorApis.events().size();
        // Orange allows collection up to level 1 only: a level-2 request collects no OAID, so
        // the task waits for it and gives up without a report.
        OrangeConfig.getInstance().setConfigs("briretec_aichat_main",
                Collections.singletonMap("oaidEnableLevel", "1"));
        OaidUtils.initOaid(2);
        assertEquals("", SimpleVariables.getInstance().getOaid());
        new AdReasonTask(0).run();
        // the wait's 2 s pass in real time, as on a device
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(before, VendorApis.events().size());
        assertNull(BDConvert.INSTANCE.getConfig());

        // The switch's default lets level 2 collect it: the task reports it and starts attribution.
        OrangeConfig.getInstance().setConfigs("briretec_aichat_main", Collections.emptyMap());
        OaidUtils.initOaid(2);
        String oaid = SimpleVariables.getInstance().getOaid();
        assertFalse(oaid.isEmpty());
        new AdReasonTask(0).run();
        List<JSONObject> events = awaitEvents(before + 1);
        assertEquals(before + 1, events.size());
        JSONObject event = events.get(before);
        assertEquals("ACTIVE", event.getString("appEventType"));
        assertEquals(oaid, event.getString("oaid"));
        assertEquals(AHDeviceInfoUtils.getAndroidId(), event.getString("android"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AHDeviceInfoUtils.getAndroidId(), BDConvert.INSTANCE.getConfig().getCustomAndroidIDCallback().get());
        // The first wait has timed out: it sends no second report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        assertEquals(before + 1, VendorApis.events().size());
    }

    @Test
    public void attributionStaysOffWhenOrangeClosesIt() {
        OrangeConfig.getInstance().setConfigs("briretec_aichat_main",
                Collections.singletonMap("bytedance_close", "1"));
        BDConvert before = BDConvert.INSTANCE;
        Object config = before.getConfig();
        BytedanceAdUtil.initSdk();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(config == BDConvert.INSTANCE.getConfig());
    }
}
