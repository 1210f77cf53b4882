// Stand-in for the AliPrivacy SDK's remote-config adapter (outside privacy SDK).
package com.alibaba.wireless.aliprivacy.adapter;

public interface IConfigAdapter {
    void onRegistered();
}
