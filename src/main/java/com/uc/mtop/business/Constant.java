/*
 * Error code, the network-failure and system-error message texts set by the response helpers, and
 * a numeric constant.
 */
package com.uc.mtop.business;

public class Constant {
    public static final int PACKAGE_ID_SEGMENT = 77;
    public static final String SERVER_EXCEPTION_CODE = "ERR_SERVER_EXCEPTION";
    public static final String NET_NOT_USED = "网络连接失败，请稍候再试";
    public static final String SERVER_EXCEPTION = "系统错误，请稍候再试。";

}
