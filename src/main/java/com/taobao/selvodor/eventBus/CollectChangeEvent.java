/*
 * Value object pairing a document id with a change type, either CHANGE_TYPE_DEL (0) or
 * CHANGE_TYPE_SAVE (1).
 */
package com.taobao.selvodor.eventBus;

public class CollectChangeEvent {

    public static final int CHANGE_TYPE_DEL = 0;
    public static final int CHANGE_TYPE_SAVE = 1;

    public String docId;
    public int type;

    public CollectChangeEvent(String docId, int type) {
        this.docId = docId;
        this.type = type;
    }
}
