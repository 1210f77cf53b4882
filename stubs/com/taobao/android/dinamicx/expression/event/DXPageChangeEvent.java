// Stand-in for DinamicX's page-change event (outside SDK): the page index a pager moved to.
package com.taobao.android.dinamicx.expression.event;

public class DXPageChangeEvent extends DXEvent {
    public int pageIndex;

    public DXPageChangeEvent(long eventId) {
        super(eventId);
    }
}
