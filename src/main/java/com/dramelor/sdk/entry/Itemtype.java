package com.dramelor.sdk.entry;

public interface Itemtype {
    /**
     * Several implementers return the same number; Content and History both return 6.
     */
    public int getItemType();//详情 item type
}
