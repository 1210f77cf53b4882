// Stand-in for the UCC member SDK's environments (outside).
package com.ali.user.open.core.config;

public enum Environment {
    ONLINE, PRE, TEST
}
