/*
 * Event that carries one CollectionHistoryItemData for a search click, shaped like
 * HistoryStudyClickEvent.
 */
package com.taobao.selvodor.eventBus;

import com.taobao.selvodor.business.out.CollectionHistoryItemData;

public class SearchClickEvent {
    public CollectionHistoryItemData itemData;
    public SearchClickEvent(CollectionHistoryItemData itemData) {
        this.itemData = itemData;
    }
}
