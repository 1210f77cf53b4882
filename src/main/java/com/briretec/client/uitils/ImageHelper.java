/*
 * Helpers for image URLs and bitmaps. decodeFile reads the image bounds first, gets a sample size
 * from computeSampleSize (which builds on computeInitialSampleSize), then decodes the image
 * downsampled. thumbImage uses decodeFile to write a JPEG copy. scaleImage and
 * appendCacheKeyInfoToUrl stand on their own.
 */
package com.briretec.client.uitils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;

public class ImageHelper {

  // image field
  public static final String IMAGEKEY_OSSKEY = "AHIMOsskey";

  //图片类型取值：原图(origin)，缩略图(thumb)
  public static final String AHIMTYPE_ORIGIN = "origin";
  public static final String AHIMTYPE_THUMB = "thumb";

  //图片类型
  public static final String IMAGEKEY_AHIMTYPE = "AHIMType";

  /**
   * Appends the OSS key and image type to a network url as query parameters,
   * unless the url already carries one of them.
   */
  public static String appendCacheKeyInfoToUrl(
      String url, String imageKey, String imageType) {
    String rlt = url;
    try {
      // Only network urls with a non-empty key are changed; any other input comes back as given.
      if (!TextUtils.isEmpty(imageKey) && URLUtil.isNetworkUrl(url)) {
        imageType = (null == imageType) ? "" : imageType;
        Uri uri = Uri.parse(url);
        // Chooses the separator: '&' when the url already has a query, '?' otherwise.
        boolean isto = !TextUtils.isEmpty(uri.getQuery());
        String osskeyStr = Uri.encode(imageKey);
        // 扩展参数字段查询
        String tmpStr;
        tmpStr = uri.getQueryParameter(IMAGEKEY_OSSKEY);
        // If either parameter is already present, the url is returned unchanged so the parameters
        // are never added twice.
        if (!TextUtils.isEmpty(tmpStr)) {
          return rlt;
        }
        tmpStr = uri.getQueryParameter(IMAGEKEY_AHIMTYPE);
        if (!TextUtils.isEmpty(tmpStr)) {
          return rlt;
        }

        String tmpPara =
            (new StringBuilder(url)).append((isto ? '&' : '?'))
                .append(IMAGEKEY_OSSKEY).append('=').append(osskeyStr).append('&')
                .append(IMAGEKEY_AHIMTYPE).append('=').append(imageType).toString();

        rlt = tmpPara;
      }
    } catch (Exception ex) {
      // The exception is swallowed and the url is returned unchanged.
      ex.getMessage();
    }
    return rlt;
  }

  // Compute the initial resample rate
  // make decode faster
  private static int computeInitialSampleSize(BitmapFactory.Options options,
                                              int minSideLength, int maxNumOfPixels) {
    int initialSize;
    int roundedSize;
    double w = options.outWidth;
    double h = options.outHeight;
    // A value of -1 turns off that limit. Otherwise the size is ceil(sqrt(pixels / max)), e.g.
    // 4000x3000 with a limit of 1,000,000 gives ceil(3.46) = 4.
    if (maxNumOfPixels == -1) {
      initialSize = 1;
    } else {
      initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
    }

    if (minSideLength == -1) {
      // With no side limit, 128 acts as a cap, so the branches below return the larger of the two
      // sizes, or 1 when both limits are off.
      roundedSize = 128;
    } else {
      roundedSize = (int) Math.min(Math.floor(w / minSideLength),
          Math.floor(h / minSideLength));
    }

    if (roundedSize < initialSize) {
      return initialSize;
    } else if (maxNumOfPixels == -1 && minSideLength == -1) {
      return 1;
    } else if (minSideLength == -1) {
      return initialSize;
    } else {
      return roundedSize;
    }
  }

  public static int computeSampleSize(BitmapFactory.Options options,
                                      int minSideLength, int maxNumOfPixels) {
    int initialSize = computeInitialSampleSize(options, minSideLength,
        maxNumOfPixels);
    int maxSampleSize;
    // Sizes up to 8 are rounded up to a power of two (3 becomes 4, 5 becomes 8). Larger sizes are
    // rounded up to a multiple of 8 (9 becomes 16, 17 becomes 24).
    if (initialSize <= 8) {
      maxSampleSize = 1;
      while (maxSampleSize < initialSize) {
        maxSampleSize <<= 1;
      }
    } else {
      maxSampleSize = 8 * ((initialSize + 7) / 8);
    }
    return maxSampleSize;
  }

  public final static Bitmap decodeFile(String imageFile, int maxSize) {
    Bitmap bitmap = null;
    if (imageFile == null) {
      return null;
    }
    if (!new File(imageFile).exists()) {
      return null;
    }
    final BitmapFactory.Options opts = new BitmapFactory.Options();
    // This first pass only fills outWidth and outHeight; no pixels are allocated.
    opts.inJustDecodeBounds = true;
    opts.inPreferredConfig = Bitmap.Config.RGB_565;
    BitmapFactory.decodeFile(imageFile, opts);
    // maxSize is a total pixel count, not a side length, and there is no side constraint.
    opts.inSampleSize = computeSampleSize(opts, -1, maxSize);
    opts.inJustDecodeBounds = false;
    try {
      bitmap = BitmapFactory.decodeFile(imageFile, opts);
    } catch (OutOfMemoryError oom) {
      // Running out of memory yields null after asking for a garbage collection.
      System.gc();
    }
    return bitmap;
  }

  /**
   * Scale image in memory
   */
  public static Bitmap scaleImage(Bitmap bitmap,
                                  float scaleWidth, float scaleHeight) {
    if (bitmap == null) {
      return null;
    }

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    Matrix matrix = new Matrix();
    // The factors are relative, so 0.5f halves that side. The final argument enables filtering.
    matrix.postScale(scaleWidth, scaleHeight);
    Bitmap bmpTmp = null;
    try {
      bmpTmp = Bitmap.createBitmap(bitmap, 0, 0,
          width, height, matrix, true);
    } catch (OutOfMemoryError oom) {
      // Running out of memory yields null, the same result as a null input.
      return null;
    }
    return bmpTmp;
  }

  /**
   * Writes a JPEG thumbnail of src, limited to about dim * dim pixels, to dest.
   */
  public static boolean thumbImage(String src, String dest, int dim) {
    boolean success = false;
    try {
      // dim * dim is the pixel budget, e.g. dim 200 with a 4000x3000 source gives an initial size
      // of 18, which is rounded up to a sample size of 24.
      Bitmap bitmap = decodeFile(src, dim * dim);
      if (bitmap == null) {
        return false;
      }
      FileOutputStream out = new FileOutputStream(dest);
      // JPEG at quality 80. If compression fails, the stream is closed and false is returned.
      if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
        out.close();
        return false;
      }
      out.flush();
      out.close();
      bitmap.recycle();
      success = true;
    } catch (Exception e) {
      // Any exception, such as an unwritable dest, yields false.
      success = false;
    }
    return success;
  }
}
