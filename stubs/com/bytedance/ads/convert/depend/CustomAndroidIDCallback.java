// Stand-in for the ByteDance ad-conversion SDK's device-ID callback (outside ad service).
package com.bytedance.ads.convert.depend;

public interface CustomAndroidIDCallback {
    String get();
}
