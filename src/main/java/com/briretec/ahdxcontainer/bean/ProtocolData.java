/*
 * Plain holder for a protocol's name and version, both kept as strings.
 */
package com.briretec.ahdxcontainer.bean;

/**
 * 动态模块协议类定义
 */
public class ProtocolData {
    public String name;
    public String version;
}
