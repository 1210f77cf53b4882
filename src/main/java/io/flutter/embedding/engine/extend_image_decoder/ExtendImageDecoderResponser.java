/*
 * Adds a second callback to the header responser. It receives a decoded Bitmap or an error and is
 * cleared after its first native delivery. Both addresses are checked, then checked again under
 * this object's lock. waitForBitmap decides whether delivering a bitmap also closes the header
 * side. onFallback settles the header first and then the bitmap with the constructor's fallback
 * values. shouldFallback stays true while either result is owed.
 */
package io.flutter.embedding.engine.extend_image_decoder;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterJNI;

public class ExtendImageDecoderResponser extends ExtendImageDecoderHeaderResponser{
  protected long callbackAddress = 0;
  protected Bitmap fallbackBitmap;
  protected final boolean waitForBitmap;
  protected boolean fallbackCanRecycle;
  protected boolean fallbackCanCache;
  /**
   * @param imageGeneratorAddress The address of the "C" image generator instance.
   * @param callbackAddress       The address to receive the Image generator instance after
   *                              the native method calls.
   * @param width                 回退宽度
   * @param height                回退高度
   * @param colorType             回退颜色类型
   * @param alphaType             回退透明类型
   * @param fallbackBitmap        回退时返回的Bitmap，可为null
   * @param fallbackCanRecycle    回退Bitmap是否可回收
   * @param fallbackCanCache      回退Bitmap是否可缓存
   * @param waitForBitmap         返回Bitmap后是否同时结束header回调
   */
  public ExtendImageDecoderResponser(long imageGeneratorAddress, long callbackAddress,
                                     int width, int height, int colorType, int alphaType,
                                     @Nullable Bitmap fallbackBitmap, boolean fallbackCanRecycle, boolean fallbackCanCache,
                                     final boolean waitForBitmap) {
    super(imageGeneratorAddress, width, height, colorType, alphaType);

    this.callbackAddress = callbackAddress;

    this.fallbackBitmap = fallbackBitmap;
    this.fallbackCanRecycle = fallbackCanRecycle;
    this.fallbackCanCache = fallbackCanCache;
    this.waitForBitmap = waitForBitmap;
  }

  public void onBitmapReady(Bitmap bitmap, boolean canRecycle, boolean canCache){
    // A bitmap still gets through with no callback address if the generator is waiting and the
    // bitmap is cacheable. The native call then receives a zero callback address.
    if(callbackAddress == 0 && (imageGeneratorAddress == 0 || !canCache)){
      return;
    }

    synchronized (this) {
      if(callbackAddress == 0 && (imageGeneratorAddress == 0 || !canCache)){
        return;
      }
      FlutterJNI.nativeExtendImageDecoderOnBitmapReady(callbackAddress, imageGeneratorAddress, bitmap, canRecycle, canCache, 0, null);
      // The bitmap callback fires at most once. With waitForBitmap the owed header is dropped as
      // well, so onHeaderReady and fallbacks become no-ops.
      callbackAddress = 0;
      if (waitForBitmap) {
        imageGeneratorAddress = 0;
      }
    }
  }

  public void onBitmapReadyFallback() {
    if (callbackAddress != 0) {
      onBitmapReady(fallbackBitmap, fallbackCanRecycle, fallbackCanCache);
    }
  }

  @Override
  public void onException(int code, final String msg) {
    // An error goes to the bitmap callback first, together with the fallback bitmap, and the
    // header stays owed. The parent reports the error to the header only once no bitmap is owed.
    if(callbackAddress != 0) {
      synchronized (this) {
        if(callbackAddress == 0){
          return;
        }
        FlutterJNI.nativeExtendImageDecoderOnBitmapReady(callbackAddress, imageGeneratorAddress, fallbackBitmap, fallbackCanRecycle,
                fallbackCanCache, code, msg);
        callbackAddress = 0;
      }
    }else {
      super.onException(code, msg);
    }
  }

  @Override
  public void onFallback() {
    // Header before bitmap, so a bitmap delivered with waitForBitmap cannot clear the header
    // before its fallback is sent.
    onHeaderReadyFallback();
    onBitmapReadyFallback();
  }

  @Override
  public boolean shouldFallback() {
    // Either owed result keeps fallbacks active.
    return (callbackAddress != 0) || super.shouldFallback();
  }
}
