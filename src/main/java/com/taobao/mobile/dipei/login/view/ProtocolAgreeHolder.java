/*
 * Static consent flag, false until the protocol view writes to it.
 */
package com.taobao.mobile.dipei.login.view;

/**
 * @Desc 用于记录是否同意隐私
 */
public class ProtocolAgreeHolder {
    public static boolean agreeProtocol;
}
