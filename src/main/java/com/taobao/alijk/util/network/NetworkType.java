package com.taobao.alijk.util.network;

/**
 * The kind of network a connection came up on.
 */
public enum NetworkType {
    WIFI,
    MOBILE,
    OTHER
}
