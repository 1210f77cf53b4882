// Stand-in for the UCC SDK's OAuth callback (outside).
package com.ali.user.open.oauth;

import java.util.Map;

public interface OauthCallback {
    void onSuccess(String oauthType, Map userInfo);

    void onFail(String oauthType, int code, String msg);
}
