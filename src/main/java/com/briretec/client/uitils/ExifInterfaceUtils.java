package com.briretec.client.uitils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** Reads a photo's EXIF orientation as degrees and turns a bitmap upright by it. */
public class ExifInterfaceUtils {

    /** The clockwise rotation, in degrees (0, 90, 180 or 270), that the file's EXIF orientation asks for. */
    public static int resolveBitmapOrientation(String path) throws IOException {
        return toDegrees(new ExifInterface(path));
    }

    /** The same, read from the start of an image stream. */
    public static int resolveBitmapOrientation(InputStream in) throws IOException {
        return toDegrees(new ExifInterface(in));
    }

    private static int toDegrees(ExifInterface exif) {
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The bitmap turned clockwise by the given degrees. */
    public static Bitmap applyOrientation(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
