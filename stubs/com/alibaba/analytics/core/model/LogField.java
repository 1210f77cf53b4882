// Stand-in for the analytics SDK's log field names (outside tracking SDK).
package com.alibaba.analytics.core.model;

public enum LogField {
    PAGE("_field_page"), EVENTID("_field_event_id"), ARG1("_field_arg1"), ARG2("_field_arg2"), ARG3("_field_arg3");

    private final String key;

    LogField(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
