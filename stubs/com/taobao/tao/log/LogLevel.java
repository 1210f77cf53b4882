// Stand-in for TLog's log levels (outside logging SDK).
package com.taobao.tao.log;

public enum LogLevel {
    V, D, I, W, E, L
}
