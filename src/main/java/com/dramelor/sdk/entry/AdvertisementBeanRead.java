package com.dramelor.sdk.entry;

/**
 * Answer of the read-ad request: the one ad shown before an article, if any.
 */
public class AdvertisementBeanRead {
    public Advertisement data;

    public Advertisement getData() {
        return data;
    }
}
