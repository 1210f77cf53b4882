// Stand-in for ARouter's RouteType: the kinds of target a route table entry names.
package com.alibaba.android.arouter.facade.enums;

public enum RouteType {
    ACTIVITY, SERVICE, PROVIDER, CONTENT_PROVIDER, BOARDCAST, METHOD, FRAGMENT, UNKNOWN
}
