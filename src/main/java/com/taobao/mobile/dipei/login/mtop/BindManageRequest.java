/*
 * Request body carrying a fixed site, the caller's user token and an empty app version.
 */
package com.taobao.mobile.dipei.login.mtop;

public class BindManageRequest {
    public String site = "briretec";
    public String userToken;
    public String appVersion = "";

    public BindManageRequest(String userToken) {
        this.userToken = userToken;
    }
}
