// Stand-in for the old DinamicX tag keys (outside SDK): view-tag ids the engine reserves.
package com.taobao.android.dinamic;

public class DinamicTagKey {
    public static final int TAG_IMAGE_NAME = 0x7f0d0101;
}
