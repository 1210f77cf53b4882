/*
 * Static helper i formats a label and message as "[label]{msg}".
 */
package com.briretec.boottask;

/**
 * 启动框架LOG工具
 */

public class BootLogger {
    private static final String TAG = "BootLogger";
    public static void i(String label, String msg) {
        String.format("[%s]{%s}", label, msg);
    }
}
