package com.dramelor.sdk.entry;

import java.util.List;

/**
 * Answer of the home banner request: the ads to show, if any.
 */
public class AdvertisementBeanHome {
    public List<Advertisement> data;

    public List<Advertisement> getData() {
        return data;
    }
}
