/*
 * Event carrying one clicked collection-history item in a public, reassignable field.
 */
package com.taobao.selvodor.eventBus;

import com.taobao.selvodor.business.out.CollectionHistoryItemData;

public class HistoryStudyClickEvent {
    public CollectionHistoryItemData itemData;
    public HistoryStudyClickEvent(CollectionHistoryItemData itemData) {
        this.itemData = itemData;
    }
}
