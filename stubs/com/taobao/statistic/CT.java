// Stand-in for TBS's control types (outside tracking SDK): the kinds of control a click is counted on.
package com.taobao.statistic;

public enum CT {
    Button
}
