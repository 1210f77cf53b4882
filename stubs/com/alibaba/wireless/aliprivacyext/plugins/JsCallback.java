// Stand-in for the AliPrivacy extension's JS-bridge callback (outside privacy SDK).
package com.alibaba.wireless.aliprivacyext.plugins;

import java.util.Map;

public interface JsCallback {
    void onSuccess(Map<String, Object> result);

    void onFailure(Map<String, Object> result);
}
