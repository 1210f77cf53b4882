/*
 * Lazily loads three weights of one typeface from the app's assets and caches each in its own
 * static field, so later calls return the same Typeface object. All three getters build the asset
 * path from the shared FONT_PATH prefix, so setFontAssetDir only affects weights that have not
 * been loaded yet.
 */
package com.briretec.client.uitils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

public class FontsUtils {

  private static final String FONT_SANS_102_REGULAR = "AlibabaSans102-Rg.ttf";
  private static final String FONT_SANS_102_MEDIUM = "AlibabaSans102-Md.ttf";
  private static final String FONT_SANS_102_BOLD = "AlibabaSans102-Bd.ttf";

  /**
   * Joined directly to the file name, so a replacement prefix needs its own trailing slash, e.g.
   * "font/" + file name.
   */
  private static String FONT_PATH = "font/";
  private static Typeface digitsSansBold = null;
  private static Typeface digitsSansMedium = null;
  private static Typeface digitsSansRegular = null;

  public static Typeface getSansBoldFont(Context context) {
    // A null context returns null and leaves the cache untouched.
    if (context == null) {
      return null;
    }
    if (digitsSansBold == null) {
      digitsSansBold = Typeface
          .createFromAsset(context.getAssets(), FONT_PATH + FONT_SANS_102_BOLD);
    }
    return digitsSansBold;
  }

  public static Typeface getSansMediumFont(Context context) {
    if (context == null) {
      return null;
    }
    if (digitsSansMedium == null) {
      digitsSansMedium = Typeface
          .createFromAsset(context.getAssets(), FONT_PATH + FONT_SANS_102_MEDIUM);
    }
    return digitsSansMedium;
  }

  public static Typeface getSansRegularFont(Context context) {
    if (context == null) {
      return null;
    }
    if (digitsSansRegular == null) {
      digitsSansRegular = Typeface
          .createFromAsset(context.getAssets(), FONT_PATH + FONT_SANS_102_REGULAR);
    }
    return digitsSansRegular;
  }

  public static void setFontAssetDir(String fontPath) {
    // A null or empty path is ignored and the current prefix is kept.
    if (!TextUtils.isEmpty(fontPath)) {
      FONT_PATH = fontPath;
    }
  }
}
