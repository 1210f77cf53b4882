// Stand-in for the PHA container SDK (outside code, a host): the host's image loader, with its quality and strategy options.
package com.taobao.pha.core;

import android.widget.ImageView;

public interface IImageLoader {
    enum ImageQuality {
        ORIGINAL
    }

    class ImageStrategy {
    }

    void setImageUrl(ImageView imageView, String url, ImageQuality imageQuality, ImageStrategy imageStrategy);

    void setImageUrl(ImageView imageView, String url);
}
