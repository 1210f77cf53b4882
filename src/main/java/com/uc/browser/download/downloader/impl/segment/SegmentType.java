/*
 * Integer segment-type codes, with a rule that always allows DETECTING and allows other types only
 * when partialEnable is true.
 */
package com.uc.browser.download.downloader.impl.segment;

public class SegmentType {
    public static final int DETECTING = 0;
    public static final int PARTIAL = 1;
    @Deprecated public static final int CHUNK = 2;
    public static final int NO_PARTIAL = 3;

    public static boolean canTranformTo(int newType, boolean partialEnable) {
        return newType == DETECTING || partialEnable;
    }
}
