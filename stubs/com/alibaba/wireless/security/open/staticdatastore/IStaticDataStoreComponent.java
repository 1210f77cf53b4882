// Stand-in for SecurityGuard's packaged key store (outside): the app's keys live in the SDK's encrypted
// image, which is not here, so every name answers null.
package com.alibaba.wireless.security.open.staticdatastore;

public interface IStaticDataStoreComponent {
    String getExtraData(String key);
}
