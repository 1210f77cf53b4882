/*
 * File names of the marker entries whose presence turns the switches on.
 */
package com.taobao.fakeanr.common;

public class Common {
    public static final String FAKE_ANR_FILE = ".fake_anr.txt";
    public static final String FAKE_ANR_SAMPLE_FILE = ".fake_anr_sample.txt";
}
