// Stand-in for the UI kit's image-load feature (outside SDK): keeps the URLs, strategy and listeners of its
// view; nothing is loaded, so a load ends in the fail listener.
package com.taobao.uikit.extend.feature.features;

import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.tao.image.ImageStrategyConfig;

public class ImageLoadFeature {
    private String url;
    private ImageStrategyConfig strategyConfig;
    private IPhenixListener<SuccPhenixEvent> succListener;
    private IPhenixListener<FailPhenixEvent> failListener;

    public void setImageUrl(String url, String loadingUrl, boolean skipAutoSize, boolean async, PhenixOptions options) {
        this.url = url;
        if (url != null && failListener != null) {
            failListener.onHappen(new FailPhenixEvent(url));
        }
    }

    public String getImageUrl() {
        return url;
    }

    public void setStrategyConfig(ImageStrategyConfig config) {
        strategyConfig = config;
    }

    public ImageStrategyConfig getStrategyConfig() {
        return strategyConfig;
    }

    public ImageLoadFeature succListener(IPhenixListener<SuccPhenixEvent> listener) {
        succListener = listener;
        return this;
    }

    public ImageLoadFeature failListener(IPhenixListener<FailPhenixEvent> listener) {
        failListener = listener;
        return this;
    }
}
