// Stand-in for the image strategy's host hooks (outside SDK).
package com.taobao.tao.image;

public interface IImageStrategySupport {
    boolean isSupportWebP();

    boolean isNetworkSlow();

    String getConfigString(String configGroup, String key, String defaultValue);
}
