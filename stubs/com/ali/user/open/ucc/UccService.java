// Stand-in for the UCC SDK's account service (outside).
package com.ali.user.open.ucc;

import android.content.Context;

import java.util.Map;

public interface UccService {
    void bindManage(String site, String url, Map<String, Object> params, UccCallback callback);

    void logout(Context context, String site);
}
