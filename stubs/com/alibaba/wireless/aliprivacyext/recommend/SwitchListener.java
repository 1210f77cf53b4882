// Stand-in for the AliPrivacy extension's recommendation-switch callback (outside privacy SDK).
package com.alibaba.wireless.aliprivacyext.recommend;

public interface SwitchListener {
    void onFail(String message);

    void onSuccess();
}
