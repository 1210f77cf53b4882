/*
 * Holds image and video helpers. compressPicture(path, maxSize) derives an output path and
 * delegates to the three-argument form. That form reads the image bounds, picks a sample size,
 * decodes the image and applies its EXIF rotation. It then hands the bitmap to compressBmpToSize,
 * which rewrites the JPEG at lower quality until it fits. getMimeType finds a file's first video
 * track type, and the two isVideo* methods ask the device's decoders whether they accept a given
 * size and frame rate. The methods share no state.
 */
package com.taobao.diandian.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.briretec.client.uitils.ExifInterfaceUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AHMediaUtils {
  private static final String TAG = "AHMediaUtils";

  /**
   * 图片压缩到指定大小并写入文件,质量逐步降低直到不超过指定大小
   * @param image
   * @param maxSize
   */
  public static void compressBmpToSize(Bitmap image,int maxSize,String path) {
    // maxSize is in bytes, because it is compared with baos.size(); the log lines print kilobytes.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    int options = 100;
    AHLog.Logi(TAG,"compressBmpToSize: " + baos.size()/1024 + "kb");
    // Quality falls 100, 90, … 0, so there are at most 11 encodes; after quality 0 the loop stops
    // even if the data is still larger than maxSize.
    while ( baos.size() > maxSize ) {  //循环判断如果压缩后图片是否大于指定大小,大于继续压缩
      baos.reset();//重置baos即清空baos
      options -= 10;//每次都减少10
      image.compress(Bitmap.CompressFormat.JPEG, options, baos);
      AHLog.Logi(TAG,"compressBmpToSize: " + baos.size()/1024 + "kb");
      if(options <= 0)
        break;
    }
    // The last encoding is written whatever its size; a write failure is only logged, and
    // compressPicture still returns the new path.
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(path);
      fos.write(baos.toByteArray());
      fos.flush();
      fos.close();
    } catch (Exception e) {
      AHLog.Loge(TAG,"compress error: "+e.getMessage());
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /**
   * 压缩图片
   * @param path
   */
  public static String compressPicture(String path,int maxSize) {
    String newPath = path;
    // The suffix goes before the last dot, so /a/b.jpg becomes /a/b_compressed.jpg, and a path
    // with no dot gets it appended.
    if(newPath.contains(".")){
      int idx = newPath.lastIndexOf(".");
      newPath = newPath.substring(0, idx) + "_compressed" + newPath.substring(idx);
    } else {
      newPath = path + "_compressed";
    }
    return compressPicture(path,maxSize,newPath);
  }

  /**
   * 压缩图片
   * @param oldPath
   * @param newPath
   */
  public static String compressPicture(String oldPath,int maxSize, String newPath) {
    AHLog.Logi(TAG,"compressPicture, source: "+oldPath+", des："+newPath);
    Bitmap bit = null;
    BitmapFactory.Options opt = new BitmapFactory.Options();
    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
    opt.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(oldPath, opt);
    int width = opt.outWidth;
    int height = opt.outHeight;
    // 无法读取尺寸时(height为0)避免除零
    int scale = height > 0 ? width/height : 0;
    // For images less than twice as wide as tall, width is capped near 2048: a 4096-wide image
    // gets inSampleSize 2. Wider images cap the height near 1080. BitmapFactory rounds the sample
    // size down to a power of two.
    if (scale <= 1 && width > 2048) {
      opt.inSampleSize = width / 2048;

    } else if (scale > 1 && height > 1080) {
      opt.inSampleSize = height / 1080;

    } else {
      opt.inSampleSize = 1;

    }
    // Must be reset, or the second decode would again return only bounds and a null bitmap.
    opt.inJustDecodeBounds = false;
    //让图片不被抖动,内存不够默认就会进行压缩
    opt.inDither = false;
    //如果不申明,在部分机型就会出现bitmap.isRecycled==true,这样显示图片就会出现空问题
    opt.inPurgeable = true;
    opt.inInputShareable = true;
    opt.inTempStorage = new byte[500 * 1024];
    bit = BitmapFactory.decodeFile(oldPath, opt);

    int degree = 0;
    try {
      // If the orientation cannot be read, degree stays 0 and the image is not rotated.
      degree = ExifInterfaceUtils.resolveBitmapOrientation(oldPath);
    } catch (IOException e) {
      AHLog.Loge(TAG,"路径不存在：path = "+ oldPath);
    }
    if(degree != 0 && bit!=null){
      bit = ExifInterfaceUtils.applyOrientation(bit, degree);
    }
    if(bit !=null){
      compressBmpToSize(bit,maxSize,newPath);
    } else {
      AHLog.Loge(TAG,"图片压缩失败：path = "+ oldPath);
      // When decoding fails, the original path is returned so the caller can fall back to the
      // unmodified file.
      return oldPath;
    }
    return newPath;
  }

  /**
   * 获取照片旋转方向
   * @param oldPath
   * @return
   */
  public static int getBitmapDegree(String oldPath){
    int degree = 0;
    try {
      // 从指定路径下读取图片，并获取其EXIF信息
      ExifInterface exifInterface = new ExifInterface(oldPath);
      // 获取图片的旋转信息
      int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL);
      // Orientation values other than these three, including flips, leave degree at 0, as does an
      // unreadable file.
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degree = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degree = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degree = 270;
          break;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return degree;
  }

  /**
   * 图片按照指定角度翻转
   * @param bitmap
   * @param degree
   * @return
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
    if (degree == 0 || bitmap == null) {
      return bitmap;
    }
    Matrix m = new Matrix();
    // The rotation is about the centre; createBitmap with filtering then produces a new bitmap
    // sized to the rotated content.
    m.setRotate(degree, bitmap.getWidth()/2,  bitmap.getHeight()/2);
    Bitmap retVal = Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(),bitmap.getHeight(), m, true);
    // The input is recycled, so callers must use only the returned bitmap.
    bitmap.recycle();
    return retVal;
  }

  /**
   * 获取媒体文件中视频轨道的类型
   * @param videoPath
   * @return
   */
  public static String getMimeType(String videoPath){
    MediaExtractor mex = new MediaExtractor();
    try {
      // A failed setDataSource is only printed, and execution still reaches the track scan below.
      mex.setDataSource(videoPath);
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
    int numTracks = mex.getTrackCount();
    for (int i = 0; i < numTracks; ++i) {
      MediaFormat format = mex.getTrackFormat(i);
      String mime = format.getString(MediaFormat.KEY_MIME);
      AHLog.Logi(TAG, "mime" + i +" :" + mime);
      // The first track in track order whose type starts with video/ wins; null means no video
      // track was found.
      if (mime.startsWith("video/")) {
        return mime;
      }
    }
    return null;
    } finally {
      // The extractor is released on every exit path, including the early return.
      mex.release();
    }
  }

  /**
   * 判断解码器是否支持指定的视频尺寸
   * @param mediaFileType
   * @param width
   * @param height
   * @return
   */
  public static boolean isVideoSizeSupported(String mediaFileType,
                                             int width, int height) {
    if (mediaFileType == null || width <= 0 || height <= 0) {
      return false;
    }
    // The capabilities of every decoder for this type are gathered, and the size counts as
    // supported if any one of them accepts it.
    ArrayList<MediaCodecInfo.VideoCapabilities> videoCaps = new ArrayList<MediaCodecInfo.VideoCapabilities>();
    int numCodecs = MediaCodecList.getCodecCount();
    for (int i = 0; i < numCodecs; i++) {
      MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
      // decoder only
      if (codec.isEncoder()) {
        continue;
      }
      String[] types = codec.getSupportedTypes();
      for (int j = 0; j < types.length; j++) {
        String type = types[j];
        if (type.equalsIgnoreCase(mediaFileType)) {
          MediaCodecInfo.CodecCapabilities caps = codec.getCapabilitiesForType(type);
          MediaCodecInfo.VideoCapabilities videoCap = caps.getVideoCapabilities();
          videoCaps.add(videoCap);
        }
      }
    }
    for (int i = 0; i < videoCaps.size(); i++) {
      if (videoCaps.get(i).isSizeSupported(width, height)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断解码器是否支持指定的视频尺寸和帧率
   * @param mediaFileType
   * @param width
   * @param height
   * @param frameRate
   * @return
   */
  public static boolean isVideoSizeAndRateSupported(String mediaFileType,
                                             int width, int height, double frameRate) {
    if (mediaFileType == null || width <= 0 || height <= 0) {
      return false;
    }
    // Unlike isVideoSizeSupported, this stops at the first decoder with matching video
    // capabilities and consults only that one.
    MediaCodecInfo.VideoCapabilities videoCap = null;
    int numCodecs = MediaCodecList.getCodecCount();
    for (int i = 0; i < numCodecs; i++) {
      MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
      // decoder only
      if (codec.isEncoder()) {
        continue;
      }
      String[] types = codec.getSupportedTypes();
      for (int j = 0; j < types.length; j++) {
        String type = types[j];
        if (type.equalsIgnoreCase(mediaFileType)) {
          MediaCodecInfo.CodecCapabilities caps = codec.getCapabilitiesForType(type);
          videoCap = caps.getVideoCapabilities();
          break;
        }
      }
      if(videoCap != null){
        break;
      }
    }
    if(videoCap != null){
      // A frame rate of zero or less means no rate was given, so only the size is checked.
      if(frameRate <= 0 ){
        return videoCap.isSizeSupported(width,height);
      } else {
        return videoCap.areSizeAndRateSupported(width,height,frameRate);
      }
    }
    return false;
  }

  /**
   * 判断较短边减去16后是否超过指定值
   * @param width
   * @param height
   * @param multiple
   * @return
   */
  public static boolean decideResolutionExceed(int width, int height,int multiple) {
    // With 1920x1080 and multiple 1000, 1080 - 16 = 1064 > 1000 gives true; with multiple 1080 it
    // gives false.
    if (Math.min(width, height) - 16 > multiple) {
      return true;
    }
    return false;
  }
}
