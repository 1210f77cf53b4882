/*
 * Holds shared string constants: the autoUt key and the clk, expose and exposeCustom values.
 */
package com.briretec.dinamicX.dxeventchain;

public class AhDxEventChainUtils {
    public static final String KEY_AUTOUT = "autoUt";
    public static final String UT_CLK = "clk";
    public static final String UT_EXPOSE = "expose";
    public static final String UT_EXPOSE_CUSTOM = "exposeCustom";
}
