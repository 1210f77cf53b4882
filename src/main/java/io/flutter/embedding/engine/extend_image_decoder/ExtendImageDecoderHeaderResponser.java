/*
 * Delivers a single header result to a native image generator identified by an address: the size,
 * color type, alpha type and color space, or an error code and message. After that it clears the
 * address so later calls return early. onHeaderReady and onException each check the address, then
 * check it again while holding this object's lock before calling native code, so at most one of
 * the two reaches the generator. The width, height, color type and alpha type given to the
 * constructor are used when an error or a fallback is reported. fallbackIfNeeded runs onFallback
 * at once, or later on the main thread when a delay is given.
 */
package io.flutter.embedding.engine.extend_image_decoder;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterJNI;

public class ExtendImageDecoderHeaderResponser {
  // 主线程Handler，用于延迟执行回退响应
  private static final Handler kMainHandler = new Handler(Looper.getMainLooper());

  // The address of the "C" image generator instance.
  protected long imageGeneratorAddress = 0;
  // The fallback we could use to create image generator.
  protected int fallbackWidth;
  protected int fallbackHeight;
  protected int fallbackColorType;
  protected int fallbackAlphaType;

  public ExtendImageDecoderHeaderResponser(long imageGeneratorAddress, int width, int height, int colorType, int alphaType){
    this.imageGeneratorAddress = imageGeneratorAddress;

    this.fallbackWidth = width;
    this.fallbackHeight = height;
    this.fallbackColorType = colorType;
    this.fallbackAlphaType = alphaType;
  }

  public static Bitmap.Config getColorTypeDefault() {
    return Bitmap.Config.ARGB_8888;
  }

  public static int getNativeColorTypeDefault() {
    return FlutterJNI.GetNativeColorTypeForARGB8888();
  }

  /**
   * A null config, or one not listed below, maps to the native ARGB_8888 type.
   */
  public static int getNativeColorTypeFromBitmapConfig(Bitmap.Config config) {
    if (config == null) {
      return getNativeColorTypeDefault();
    }
    switch (config) {
      case ALPHA_8:
        return FlutterJNI.GetNativeColorTypeForALPHA8();
      case ARGB_4444:
        return FlutterJNI.GetNativeColorTypeForARGB4444();
      case ARGB_8888:
        return FlutterJNI.GetNativeColorTypeForARGB8888();
      case RGB_565:
        return FlutterJNI.GetNativeColorTypeForRGB565();
      case RGBA_F16:
        return FlutterJNI.GetNativeColorTypeForRGBAF16();
      case RGBA_1010102:
        return FlutterJNI.GetNativeColorTypeForRGBA1010102();
    }
    return getNativeColorTypeDefault();
  }

  // 按ColorSpace.Named的序号匹配，未知时返回SRGB
  public static int getNativeColorSpaceFromBitmapConfig(int colorSpaceId) {
    if (colorSpaceId == ColorSpace.Named.SRGB.ordinal()) {
      return FlutterJNI.nativeGetNativeColorSpaceForSRGB();
    }
    if (colorSpaceId == ColorSpace.Named.DISPLAY_P3.ordinal()) {
      return FlutterJNI.nativeGetNativeColorSpaceForDisplayP3();
    }
    if (colorSpaceId == ColorSpace.Named.BT2020.ordinal()) {
      return FlutterJNI.nativeGetNativeColorSpaceForBt2020();
    }
    if (colorSpaceId == ColorSpace.Named.LINEAR_EXTENDED_SRGB.ordinal()) {
      return FlutterJNI.nativeGetNativeColorSpaceForSCRGB();
    }

    return FlutterJNI.nativeGetNativeColorSpaceForSRGB();
  }

  /**
   * True while a header result is still owed. The subclass also returns true while a bitmap result
   * is owed.
   */
  public boolean shouldFallback() {
    return imageGeneratorAddress != 0;
  }

  // 触发onFallback保护；支持延迟调用
  public void fallbackIfNeeded(long delayInMillis) {
    // With nothing left to answer, no Runnable is posted at all.
    if(!shouldFallback()){
      return;
    }

    // 检查delayInMillis是否为0
    if (delayInMillis == 0) {
      // 直接执行
      onFallback();
    } else {
      // 使用kMainHandler延迟delayInMillis后执行
      kMainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // The delayed run goes through onFallback, which checks the addresses again. If a real
          // result arrives during the delay, this run does nothing.
          onFallback();
        }
      }, delayInMillis);
    }
  }

  public void onException(int code, final String msg){
    // This check without the lock skips locking in the common already-answered case. The check
    // inside the lock is still needed because another thread may answer in between.
    if(imageGeneratorAddress == 0){
      return;
    }

    synchronized (this) {
      if(imageGeneratorAddress == 0){
        return;
      }
      // The error still carries the fallback size and types with sRGB, so the generator receives a
      // complete header along with the nonzero code.
      FlutterJNI.nativeExtendImageDecoderOnHeaderReady(imageGeneratorAddress,
              fallbackWidth, fallbackHeight, fallbackColorType, fallbackAlphaType,
              FlutterJNI.nativeGetNativeColorSpaceForSRGB(), code, msg);
      // Cleared only after the native call, inside the lock. Any later onHeaderReady, onException
      // or fallback then returns without calling native code.
      imageGeneratorAddress = 0;
    }
  }

  public void onFallback() {
    onHeaderReadyFallback();
  }

  public void onHeaderReady(int width, int height, int colorType, int alphaType, int colorSpace) {
    if(imageGeneratorAddress == 0){
      return;
    }

    synchronized (this) {
      if(imageGeneratorAddress == 0){
        return;
      }
      FlutterJNI.nativeExtendImageDecoderOnHeaderReady(imageGeneratorAddress, width, height, colorType, alphaType,
              colorSpace, 0, null);
      imageGeneratorAddress = 0;
    }
  }

  /**
   * The address is checked again inside onHeaderReady under the lock, so this check only avoids a
   * needless call.
   */
  public void onHeaderReadyFallback(){
    if(imageGeneratorAddress != 0){
      onHeaderReady(fallbackWidth, fallbackHeight, fallbackColorType, fallbackAlphaType, FlutterJNI.nativeGetNativeColorSpaceForSRGB());
    }
  }
}
