// Stand-in for UT's hit builders (outside tracking SDK): build the map a tracker sends.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    public static class UTHitBuilder {
        protected final Map<String, String> hit = new HashMap<>();

        public UTHitBuilder setProperty(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public UTHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) hit.putAll(properties);
            return this;
        }

        public String getProperty(String key) {
            return hit.get(key);
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class UTCustomHitBuilder extends UTHitBuilder {
        public UTCustomHitBuilder(String eventLabel) {
            hit.put("_field_arg1", eventLabel);
            hit.put("_field_event_id", "19999");
        }

        public UTCustomHitBuilder setEventPage(String page) {
            hit.put("_field_page", page);
            return this;
        }

        public UTCustomHitBuilder setDurationOnEvent(long duration) {
            hit.put("_field_arg3", String.valueOf(duration));
            return this;
        }
    }

    public static class UTControlHitBuilder extends UTHitBuilder {
        public UTControlHitBuilder(String controlName) {
            hit.put("_field_arg1", controlName);
            hit.put("_field_event_id", "2101");
        }

        public UTControlHitBuilder(String pageName, String controlName) {
            this(controlName);
            hit.put("_field_page", pageName);
        }
    }
}
