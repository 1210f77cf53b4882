// Stand-in for the AliPrivacy SDK's request callback by permission group (outside privacy SDK).
package com.alibaba.wireless.aliprivacy;

public interface AuthRequestListener {
    void onResult(AuthType type, AuthStatus status);
}
