/*
 * Builds a string map from an acknowledged notice's id, domain, bizDomain and bizType and sends it
 * as one custom tracking event; content and gmtCreate are not sent.
 */
package com.briretec.im.push;

import com.briretec.client.usertrack.UserTrackHelper;
import com.briretec.im.model.AHIMNotice;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks notice delivery: each acknowledged notice is one custom tracking event.
 */
public class RecordUtils {
    public static void recordAckNotice(AHIMNotice notice) {
        // A null notice records nothing.
        if (notice == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("noticeId", notice.noticeId);
        params.put("domain", notice.domain);
        params.put("bizDomain", notice.bizDomain);
        params.put("bizType", notice.bizType);
        UserTrackHelper.custom("AHIM", "ackNotice", null, null, params);
    }
}
