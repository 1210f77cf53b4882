// Stand-in for UT's raw custom hit builder (outside tracking SDK).
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {
    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        hit.put("_field_page", page);
        hit.put("_field_event_id", String.valueOf(eventId));
        hit.put("_field_arg1", arg1);
        hit.put("_field_arg2", arg2);
        hit.put("_field_arg3", arg3);
        if (args != null) hit.putAll(args);
    }
}
