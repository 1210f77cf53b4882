// Stand-in for the UCC SDK's callback (outside).
package com.ali.user.open.ucc;

import java.util.Map;

public interface UccCallback {
    void onSuccess(String site, Map map);

    void onFail(String site, int code, String message);
}
