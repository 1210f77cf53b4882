/*
 * Decodes encoded image bytes into a Bitmap, or only reads its bounds, and reports the outcome to
 * a responser. decodeImageAsync queues the work on a shared thread pool. On API 28 and above it
 * decodes with ImageDecoder. HEIF input on API 36 and older platforms go to decodeImageSync, which
 * uses BitmapFactory or a HEIF-specific decoder. Both paths end the same way: in bounds mode they
 * hand over any bitmap and then send a header or an exception; otherwise they send the bitmap or
 * an exception. The negative codes tell which path and step failed.
 */
package io.flutter.embedding.engine.extend_image_decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.image.ImageDecoderHeifApi36Impl;
import io.flutter.embedding.engine.image.ImageUtils;
import io.flutter.embedding.engine.image.Metadata;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExtendImageDecoderPlatform extends ExtendImageDecoder {
  private static final String TAG = "ExtendImageDecoderPlatform";
  // 解码线程池
  static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
          0, // 核心线程数
          8, // 最大线程数
          5, // 空闲线程存活时间
          TimeUnit.SECONDS,
          new LinkedBlockingQueue<>(100) // 最大等待队列长度
  );

  @Override
  public void decodeImageAsync(@NonNull final ByteBuffer inBuffer,
                               final String inLocalPath,
                               final int inFrameIndex,
                               final int inSampleSize,
                               final int inDesiredWidth,
                               final int inDesiredHeight,
                               final int inColorTypeAlpha,
                               final int inColorTypeOpaque,
                               final int inColorSpace,
                               @NonNull final FlutterEngine.ExtendImageDecoderResponser responser,
                               final boolean justDecodeBounds) {
    try {
      Runnable task = new Runnable() {
        @Override
        public void run() {
          final Metadata metadata = Metadata.create(inBuffer);
          // HEIF on API 36 deliberately skips ImageDecoder and takes the synchronous branch below.
          final boolean useHeifBitmapFactory = Build.VERSION.SDK_INT == 36 && metadata.isHeif();
          // API 28及以上且不走HEIF专用解码时，使用ImageDecoder解码
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !useHeifBitmapFactory) {
            ImageDecoder.Source source = ImageDecoder.createSource(inBuffer);
            String msg = "";
            int code = 0;
            Bitmap bitmap = null;

            int color_type = ExtendImageDecoderHeaderResponser.getNativeColorTypeDefault();
            int color_space = FlutterJNI.nativeGetNativeColorSpaceForSRGB();
            try {
              // For wide-gamut sources the listener converts to the requested color space. The
              // software allocator keeps the pixels in ordinary memory rather than a hardware
              // bitmap. The low-RAM policy lets the decoder use less memory for the result.
              bitmap = ImageDecoder.decodeBitmap(source, (decoder, info, imageSource) -> {
                ColorSpace colorSpace = info.getColorSpace();
                if (colorSpace != null && colorSpace.isWideGamut()) {
                  decoder.setTargetColorSpace(WCGTranslateColorSpace(inColorSpace));
                }
                decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
              });
              // The -1 values stay when no bitmap comes back, so a null result is reported as a
              // width error (-104).
              int width = -1;
              int height = -1;
              if (metadata.isHeif()) {
                ImageUtils.applyFlipIfNeeded(bitmap, metadata.orientation);
              }
              if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  color_type = ExtendImageDecoderHeaderResponser.getNativeColorTypeFromBitmapConfig(bitmap.getConfig());
                  // The color space id is read from the decoded bitmap, so the header reports the
                  // space actually produced, not the requested one.
                  color_space = ExtendImageDecoderHeaderResponser.getNativeColorSpaceFromBitmapConfig(bitmap.getColorSpace().getId());
                }
              }

              // Width is checked first. A 0x0 result reports only -104, never -105.
              if (width <= 0) {
                msg = "width is error:" + width;
                code = -104;
              } else if (height <= 0) {
                msg = "height is error:" + height;
                code = -105;
              }

              // In bounds mode a decoded bitmap is still offered, marked recyclable and cacheable,
              // before the header or the error is sent.
              if (justDecodeBounds) {
                if (bitmap != null) {
                  responser.onBitmapReady(bitmap, true, true);
                }
                if (code != 0) {
                  responser.onException(code, msg);
                } else {
                  // The alpha type is always sent as 0 on this path.
                  responser.onHeaderReady(width, height, color_type, 0, color_space);
                }
              } else {
                if (code != 0) {
                  responser.onException(code, msg);
                } else {
                  responser.onBitmapReady(bitmap, true, false);
                }
              }

            } catch (Throwable t) {
              Log.e(TAG, "Failed to decode image", t);
              msg = t.toString();
              // -106 covers anything thrown while decoding or delivering on the ImageDecoder path.
              code = -106;
              responser.onException(code, msg);
              // After the error, fallbackIfNeeded(0) asks the responser to settle whatever is
              // still outstanding right away rather than after a delay.
              responser.fallbackIfNeeded(0);
            }

          } else {
            // 低版本或HEIF专用解码时走同步解码
            decodeImageSync(inBuffer,
                    inLocalPath,
                    inFrameIndex,
                    inSampleSize,
                    inDesiredWidth,
                    inDesiredHeight,
                    inColorTypeAlpha,
                    inColorTypeOpaque,
                    inColorSpace,
                    responser,
                    justDecodeBounds
            );
          }
        }
      };

      // This can throw when the pool and its queue are full. The catch below then answers on the
      // calling thread.
      threadPoolExecutor.execute(task);

    } catch (Throwable t) {
      Log.e(TAG, "Failed to decode image", t);
      String msg = t.toString();
      // -107 means the task never ran, so no decode code from -101 to -106 was produced.
      int code = -107;

      responser.onException(code, msg);
      responser.fallbackIfNeeded(0);
    }
  }

  @Override
  public void decodeImageSync(@NonNull final ByteBuffer inBuffer,
                              final String inLocalPath,
                              final int inFrameIndex,
                              final int inSampleSize,
                              final int inDesiredWidth,
                              final int inDesiredHeight,
                              final int inColorTypeAlpha,
                              final int inColorTypeOpaque,
                              final int inColorSpace,
                              @NonNull final FlutterEngine.ExtendImageDecoderResponser responser,
                              final boolean inJustDecodeBounds) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    Bitmap bitmap = null;
    int width = -1;
    int height = -1;
    String msg = "";
    int code = 0;

    int color_type = ExtendImageDecoderHeaderResponser.getNativeColorTypeDefault();
    int color_space = FlutterJNI.nativeGetNativeColorSpaceForSRGB();
    try {
      // 设置解码选项
      options = new BitmapFactory.Options();
      // Only a non-sRGB request sets a preferred color space and config. An sRGB request keeps the
      // BitmapFactory defaults.
      if (inColorSpace != FlutterJNI.nativeGetNativeColorSpaceForSRGB()) {
        options.inPreferredColorSpace = WCGTranslateColorSpace(inColorSpace);
        options.inPreferredConfig = WCGTranslateColorType(inColorTypeAlpha);
      }
      // In bounds mode BitmapFactory returns null and fills only outWidth, outHeight and
      // outConfig, which the null branch below reads.
      options.inJustDecodeBounds = inJustDecodeBounds;

      // 如果是本地文件，直接使用 decodeFile
      if (inLocalPath != null && !inLocalPath.isEmpty()) {
        // A non-empty local path takes precedence, and the buffer is then ignored.
        bitmap = BitmapFactory.decodeFile(inLocalPath, options);
      } else {
        Metadata metadata = Metadata.create(inBuffer);
        if (Build.VERSION.SDK_INT == 36 && metadata.isHeif()) {
          // This decoder receives no BitmapFactory options, so bounds mode does not apply to it
          // and a full bitmap may come back.
          bitmap = new ImageDecoderHeifApi36Impl().decodeImage(inBuffer, metadata, inColorSpace);
        } else {
          // 否则从内存数据使用 decodeStream
          bitmap = BitmapFactory.decodeStream(new FlutterEngine.ByteBufferBackedInputStream(inBuffer), null, options);
        }
      }

      // Null also results from a failed decode. BitmapFactory then leaves outWidth at -1, which
      // yields -101.
      if (bitmap == null) {
        // 如果 Bitmap 为 null，将获取原始宽高
        width = options.outWidth;
        height = options.outHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // outConfig exists only from API 26, so below that the default ARGB_8888 type stays.
          color_type = ExtendImageDecoderHeaderResponser.getNativeColorTypeFromBitmapConfig(options.outConfig);
        }
      } else {
        // 如果 Bitmap 不为 null，将获取 Bitmap 的宽高和配置信息
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        color_type = ExtendImageDecoderHeaderResponser.getNativeColorTypeFromBitmapConfig(bitmap.getConfig());
      }
      if (width <= 0) {
        msg = "width is error:" + width;
        code = -101;
      } else if (height <= 0) {
        msg = "height is error:" + height;
        code = -102;
      }
    } catch (Throwable t) {
      Log.e(TAG, "Failed to decode image", t);
      bitmap = null;
      msg = t.toString();
      // -103 covers anything thrown here. Clearing the bitmap keeps a partly obtained bitmap from
      // being delivered or used for the color space.
      code = -103;
    }
    // A bounds-only result keeps sRGB, because there is no bitmap to read a color space from.
    // Below API 26 the bitmap has no color space to read, so sRGB is kept as well.
    if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      color_space = ExtendImageDecoderHeaderResponser.getNativeColorSpaceFromBitmapConfig(bitmap.getColorSpace().getId());
    }
    // Delivery mirrors the asynchronous path; only the error codes differ.
    if (inJustDecodeBounds) {
      if (bitmap != null) {
        responser.onBitmapReady(bitmap, true, true);
      }
      if (code != 0) {
        responser.onException(code, msg);
      } else {
        responser.onHeaderReady(width, height, color_type, 0, color_space);
      }
    } else {
      if (code != 0) {
        responser.onException(code, msg);
      } else {
        responser.onBitmapReady(bitmap, true, false);
      }
    }
  }

  @Override
  public boolean isFallbackDecoder() {
    // Together with the other flags, this marks the class as a fallback decoder that prefers
    // asynchronous work and tolerates exceptions.
    return true;
  }

  @Override
  public boolean preferAsync() {
    return true;
  }

  @Override
  public boolean preferIgnoreException() {
    return true;
  }

  @Override
  public boolean preferSync() {
    return false;
  }

  @Override
  public boolean supportAsync() {
    return true;
  }

  @Override
  public boolean supportSync() {
    return true;
  }
}
