// Stand-in for the OSS image URL strategy (outside image SDK): tells OSS image hosts.
package com.taobao.tao.util;

import android.net.Uri;

public class OssImageUrlStrategy {
    private static final OssImageUrlStrategy INSTANCE = new OssImageUrlStrategy();

    public static OssImageUrlStrategy getInstance() {
        return INSTANCE;
    }

    public boolean isOssDomain(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (host.endsWith("aliyuncs.com") || host.contains("ossgw."));
    }
}
