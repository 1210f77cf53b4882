// Stand-in for the UCC SDK's data provider (outside): a user token for a site, made from the login session.
package com.ali.user.open.ucc.data;

import com.ali.user.open.core.callback.MemberCallback;
import com.taobao.login4android.Login;

public class DefaultDataProvider {
    public void getUserToken(String site, boolean refresh, MemberCallback<String> callback) {
        String sid = Login.getSid();
        if (sid == null) {
            callback.onFailure(15, "not logged in");
        } else {
            callback.onSuccess(site + "-" + sid);
        }
    }
}
