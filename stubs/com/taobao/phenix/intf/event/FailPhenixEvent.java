// Stand-in for Phenix's failure event (outside image SDK).
package com.taobao.phenix.intf.event;

public class FailPhenixEvent {
    private final String url;

    public FailPhenixEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
