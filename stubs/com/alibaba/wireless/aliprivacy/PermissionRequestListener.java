// Stand-in for the AliPrivacy SDK's request callback by permission names (outside privacy SDK).
package com.alibaba.wireless.aliprivacy;

public interface PermissionRequestListener {
    void onResult(String[] permissions, AuthStatus status);
}
