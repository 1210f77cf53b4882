package com.briretec.boottask.common;

/**
 * 记录 AHMLog相关的静态变量
 */
public class AHMLogContants {
    //日志模块
    public static final String DOMAIN_INIT = "INIT"; //启动任务的日志
}
