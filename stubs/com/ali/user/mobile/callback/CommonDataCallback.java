// Stand-in for the login SDK's data callback (outside).
package com.ali.user.mobile.callback;

import java.util.Map;

public interface CommonDataCallback {
    void onSuccess(Map<String, String> map);

    void onFail(int code, String message);
}
