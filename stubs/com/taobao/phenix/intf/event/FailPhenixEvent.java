// Stand-in for Phenix's failure event (outside image SDK).
package com.taobao.phenix.intf.event;

public class FailPhenixEvent {
    private final String url;

    public FailPhenixEvent(String url) {
        this.url = url;
    }

    /** Nothing is fetched here: 404 says no image was found for the URL. */
    public int getResultCode() {
        return 404;
    }

    public String getUrl() {
        return url;
    }
}
