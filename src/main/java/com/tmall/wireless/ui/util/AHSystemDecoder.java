/*
 * A Pexode system decoder that decodes images with Android's BitmapFactory and rotates the result
 * by its EXIF orientation. decode first turns the Pexode options into BitmapFactory.Options and,
 * for full decodes, reads the orientation, rewinding file streams afterwards. It then decodes from
 * a byte buffer, a file descriptor or a stream, depending on the input type, applies the rotation,
 * and pins the bitmap when ashmem is on. When the result is not final and the options permit, it
 * decodes again without ashmem, or else without inBitmap, and reports the degrade to the listener.
 */
package com.tmall.wireless.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briretec.client.uitils.ExifInterfaceUtils;
import com.taobao.pexode.DecodeHelper;
import com.taobao.pexode.PexodeOptions;
import com.taobao.pexode.PexodeResult;
import com.taobao.pexode.common.DegradeEventListener;
import com.taobao.pexode.common.NdkCore;
import com.taobao.pexode.decoder.SystemDecoder;
import com.taobao.pexode.entity.RewindableFileInputStream;
import com.taobao.pexode.entity.RewindableInputStream;
import com.taobao.pexode.entity.RewindableStream;
import com.taobao.pexode.exception.PexodeException;
import com.taobao.pexode.mimetype.DefaultMimeTypes;
import com.taobao.pexode.mimetype.MimeType;
import com.taobao.tcommon.log.FLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class AHSystemDecoder extends SystemDecoder {
    private static final boolean sIsWebPSupported;
    private static final boolean sIsWebPASupported;
    static {
        sIsWebPSupported = true;
        sIsWebPASupported = true;
    }

    /**
     * Only input type 3 is checked. For it, ashmem is switched off in the caller's options object,
     * so the later newSystemOptions call leaves inPurgeable false.
     */
    private static void checkInputSafety(RewindableStream inputStream, PexodeOptions options) throws PexodeException {
        int inputType = inputStream.getInputType();
        if (inputType != 3) {
            return;
        }
        if (options.enableAshmem) {
            FLog.w("Pexode", "cannot use ashmem when system decoding with input stream(justBounds=%b), disabled already!", options.justDecodeBounds);
            options.enableAshmem = false;
        }
        if (DefaultMimeTypes.WEBP.isSame(options.outMimeType) && !sIsWebPASupported) {
            FLog.e("Pexode", "maybe error black image when system decoding webp with input stream(justBounds=%b)!", options.justDecodeBounds);
        }
    }

    /**
     * Returns the largest argument, for example max(3, 9, 4) is 9; calling it with no arguments
     * throws ArrayIndexOutOfBoundsException because numbers[0] is read first.
     */
    public static int max(int... numbers) {
        int result = numbers[0];
        for (int i = 1; i < numbers.length; i++) {
            if (numbers[i] > result) {
                result = numbers[i];
            }
        }
        return result;
    }

    /**
     * 从PexodeOptions新建BitmapFactory.Options
     *
     * @param options pexode options
     * @return system options
     */
    private static BitmapFactory.Options newSystemOptions(PexodeOptions options) {
        BitmapFactory.Options sysOptions = new BitmapFactory.Options();

        sysOptions.inJustDecodeBounds = options.justDecodeBounds;

        // A bitmap is reused for decoding only while the helper has not globally forced the
        // no-inBitmap degrade.
        if (!DecodeHelper.instance().forcedDegrade2NoInBitmap) {
            sysOptions.inBitmap = options.inBitmap;
        }
        // Dimensions already known are carried into the system options.
        if (options.isSizeAvailable()) {
            sysOptions.outWidth = options.outWidth;
            sysOptions.outHeight = options.outHeight;
        }
        MimeType outMimeType = options.outMimeType;
        if (outMimeType != null) {
            sysOptions.outMimeType = outMimeType.toString();
        }
        // The sample size passes straight through; for example, 2 decodes at half the width and
        // half the height.
        sysOptions.inSampleSize = options.sampleSize;
        sysOptions.inDither = true;
        sysOptions.inPreferredConfig = PexodeOptions.CONFIG;
        // Ashmem is requested only if the global forced degrade is off and the caller enabled it.
        setupAshmemOptions(sysOptions,
                !DecodeHelper.instance().forcedDegrade2NoAshmem && options.enableAshmem);
        DecodeHelper.setUponSysOptions(options, sysOptions);
        return sysOptions;
    }

    /**
     * 设置BitmapFactory.Options的可变及ashmem相关选项
     *
     * @param sysOptions 系统选项
     * @param ourEnableAshmem 是否开启ashmem
     */
    public static void setupAshmemOptions(BitmapFactory.Options sysOptions, boolean ourEnableAshmem) {
        sysOptions.inMutable = true;
        // Bounds-only decodes produce no pixels, so their purgeable flags are left untouched.
        if (!sysOptions.inJustDecodeBounds) {
            sysOptions.inPurgeable = ourEnableAshmem;
            sysOptions.inInputShareable = ourEnableAshmem;
        }
    }

    private static void updateFromSysOptions(PexodeOptions options, BitmapFactory.Options sysOptions) {
        // Copies the decoded dimensions back, which are the only output of a bounds-only decode.
        options.outWidth = sysOptions.outWidth;
        options.outHeight = sysOptions.outHeight;
        DecodeHelper.setUponSysOptions(options, null);
    }

    /**
     * When null, decodeResourceStream is given null resources.
     */
    private Context mContext;

    @Override
    public PexodeResult decode(RewindableStream inputStream,
                               PexodeOptions options,
                               DegradeEventListener listener) throws PexodeException, IOException {
        checkInputSafety(inputStream, options);
        boolean hasInBitmap;
        boolean enableAshmem;
        BitmapFactory.Options sysOptions = newSystemOptions(options);
        // The effective flags are read back from sysOptions, so global degrades already applied
        // also shape the retry choice below.
        enableAshmem = (sysOptions.inPurgeable && sysOptions.inInputShareable);
        hasInBitmap = (sysOptions.inBitmap != null);

        int orientation = 0;
        // Orientation is read only for full decodes, so bounds-only decodes report the unrotated
        // size.
        if (!sysOptions.inJustDecodeBounds) {
            boolean isFileStream = inputStream instanceof RewindableFileInputStream;
            // Any failure while reading EXIF, including reflection errors, is only printed and
            // leaves orientation at 0, so the image is decoded unrotated.
            try {
                if (isFileStream) {
                    // 文件流从其包装的原始流读取EXIF方向
                    Field hostStreamField = RewindableInputStream.class.getDeclaredField("mHostStream");
                    hostStreamField.setAccessible(true);
                    orientation = ExifInterfaceUtils.resolveBitmapOrientation((InputStream) hostStreamField.get(inputStream));
                    FLog.e(1, "RewindableFileInputStream resolveBitmapOrientation", "oritation:" + orientation);
                } else {
                    orientation = ExifInterfaceUtils.resolveBitmapOrientation(inputStream);
                    FLog.e(1, inputStream.getClass().getSimpleName().concat(" resolveBitmapOrientation"),
                            "oritation:" + orientation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Reading the host stream moved its position, so it is set back to the start for
                // the decode below.
                if (isFileStream) {
                    inputStream.rewind();
                }
            }
        }

        Bitmap bitmap = null;
        try {
            // Type 1 decodes a slice of the stream's byte buffer, type 2 its file descriptor, and
            // any other type the stream itself.
            switch (inputStream.getInputType()) {
                case 1:
                    bitmap = BitmapFactory.decodeByteArray(inputStream.getBuffer(),
                            inputStream.getBufferOffset(), inputStream.getBufferLength(),
                            sysOptions);
                    break;
                case 2:
                    bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), options.outPadding, sysOptions);

                    // If the file-descriptor decode of a rotated image from a file stream returns
                    // null, the stream is rewound and decoded once more as a stream; errors from
                    // this fallback are only printed.
                    if(!sysOptions.inJustDecodeBounds && bitmap == null && orientation > 0 && inputStream instanceof RewindableFileInputStream) {
                        try {
                            inputStream.rewind();
                            bitmap = BitmapFactory.decodeStream(inputStream, options.outPadding, sysOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    if(options.resourceValue != null) {
                        bitmap = BitmapFactory.decodeResourceStream(mContext != null ? mContext.getResources() : null, options.resourceValue, inputStream, options.outPadding, sysOptions);
                    } else {
                        bitmap = BitmapFactory.decodeStream(inputStream, options.outPadding, sysOptions);
                    }
                    break;
            }
            // Reached only when no exception was thrown, so after a failure the options keep their
            // earlier dimensions and bitmap stays null.
            updateFromSysOptions(options, sysOptions);
        } catch (Exception ex) {
            FLog.e("Pexode", "AHSystemDecoder type=%d, error=%s", inputStream.getInputType(), ex);
        }

        // When an EXIF orientation above 0 was found, the result of applyOrientation replaces
        // bitmap.
        if(bitmap != null && orientation > 0) {
            bitmap = ExifInterfaceUtils.applyOrientation(bitmap, orientation);
        }

        // If pinning fails, the bitmap is dropped, so the result counts as failed and can lead to
        // the no-ashmem retry below.
        if (bitmap != null && enableAshmem) {
            try {
                NdkCore.nativePinBitmap(bitmap);
            } catch (Throwable t) {
                FLog.e("Pexode", "NdkCore nativePinBitmap error=%s", t);
                bitmap = null;
            }
        }

        PexodeResult result = PexodeResult.wrap(bitmap);
        if (DecodeHelper.resultEnd(result, options)) {
            return result;
        }
        // Ashmem is dropped first; the inBitmap degrade is tried only when ashmem was not in use.
        // Each retry rewinds the stream and changes the caller's options, so the nested call can
        // still take the other degrade.
        if (enableAshmem && options.allowDegrade2NoAshmem) {
            inputStream.rewind();
            options.enableAshmem = false;
            result = decode(inputStream, options, listener);
            if (!DecodeHelper.cancelledInOptions(options)) {
                // Unless the decode was cancelled, the listener learns whether the degraded decode
                // succeeded.
                listener.onDegraded2NoAshmem(DecodeHelper.resultOK(result, options));
            }
        } else if (hasInBitmap && options.allowDegrade2NoInBitmap) {
            inputStream.rewind();
            options.inBitmap = null;
            result = decode(inputStream, options, listener);
            if (!DecodeHelper.cancelledInOptions(options)) {
                listener.onDegraded2NoInBitmap(DecodeHelper.resultOK(result, options));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(AHSystemDecoder.class.getSimpleName());
        sb.append("@").append(Integer.toHexString(hashCode()));
        return sb.toString();
    }
}
