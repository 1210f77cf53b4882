// Stand-in for the image URL strategy (outside SDK): no CDN size suffix is added, so the URL stays as given.
package com.taobao.tao.util;

public class ImageStrategyDecider {
    public static String decideUrl(String url, Integer width, Integer height, Object config) {
        return url;
    }
}
