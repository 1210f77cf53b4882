// Stand-in for Phenix's request builder (outside image SDK). Nothing is fetched: each load ends in the fail listener.
package com.taobao.phenix.intf;

import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

public class PhenixCreator {
    private final String url;
    private IPhenixListener<SuccPhenixEvent> succListener;
    private IPhenixListener<FailPhenixEvent> failListener;

    PhenixCreator(String url) {
        this.url = url;
    }

    public PhenixCreator memOnly(boolean memOnly) {
        return this;
    }

    public PhenixCreator succListener(IPhenixListener<SuccPhenixEvent> listener) {
        succListener = listener;
        return this;
    }

    public PhenixCreator failListener(IPhenixListener<FailPhenixEvent> listener) {
        failListener = listener;
        return this;
    }

    /**
     * Success is never reported here: a fail listener, if set, runs at once on the calling thread,
     * unlike Phenix's asynchronous load.
     */
    public void fetch() {
        if (failListener != null) {
            failListener.onHappen(new FailPhenixEvent(url));
        }
    }
}
