package com.taobao.mobile.dipei.util;

/**
 * Screen metrics set once at boot (BaseInit) and read by layout helpers.
 */
public class Constants {
    public static float screen_density;
    public static int screen_width;
    public static int screen_height;
}
