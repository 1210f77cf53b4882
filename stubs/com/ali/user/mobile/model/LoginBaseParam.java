// Stand-in for the login SDK's login parameters (outside).
package com.ali.user.mobile.model;

public class LoginBaseParam {
    public String source;
    public String loginAccount;
    public String smsSid;
}
