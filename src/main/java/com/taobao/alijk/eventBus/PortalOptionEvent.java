package com.taobao.alijk.eventBus;

import com.taobao.alijk.business.out.RegionListItemCityData;

/**
 * An option chosen for the portal page, posted on the event bus; LOCATE_FROM_HOME carries the city chosen on
 * the home page.
 */
public class PortalOptionEvent {
    public enum EventType {
        LOCATE_FROM_HOME
    }

    public EventType mEventType;
    public RegionListItemCityData infoInData;
}
