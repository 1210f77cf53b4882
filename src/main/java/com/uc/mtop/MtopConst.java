/*
 * Holds string constants naming Mtop instances; INSTANCE_INNER and INS_NAME_INSIDE have the same
 * value.
 */
package com.uc.mtop;

public class MtopConst {
    public static final String INSTANCE_INNER = "INNER";
    public static final String INS_NAME_HAVANA_TAOBAO = "havana-instance-taobao";
    public static final String INS_NAME_INSIDE = "INNER";
    public static final String INS_NAME_TAOBAO = "TAOBAO";
    public static final String APP_KEY = "YOUR_APP_KEY";
}
