/*
 * Holds one device information entry as a title and its content text.
 */
package com.briretec.debug_tools.bean;

/**
 * 设备信息
 *
 */
public class DeviceInfoBean {
    public String title;
    public String content;

    public DeviceInfoBean(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
