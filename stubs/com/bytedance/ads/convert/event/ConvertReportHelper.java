// Stand-in for the ByteDance ad-conversion SDK's event report (outside ad service): no attribution server, so each event fails to send.
package com.bytedance.ads.convert.event;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;

public final class ConvertReportHelper {
    private ConvertReportHelper() {
    }

    public static void onEventRegister(String event, boolean success) {
        BDConvertConfig config = BDConvert.INSTANCE.getConfig();
        if (config != null && config.getLifecycleCallback() != null) {
            config.getLifecycleCallback().onEventSendFailure(event, -1, "no ad service", null);
        }
    }
}
