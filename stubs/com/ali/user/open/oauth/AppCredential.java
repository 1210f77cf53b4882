// Stand-in for the UCC SDK's OAuth app credential (outside).
package com.ali.user.open.oauth;

public class AppCredential {
    public String appKey;
}
