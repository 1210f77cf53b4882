package com.taobao.diandian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Photo compression before a chat image upload: size limit, EXIF rotation, unreadable input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AHMediaUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compressPictureTurnsThePhotoUprightWithinTheSize() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                photo.setPixel(x, y, Color.rgb(x % 256, (x * y) % 256, y));
            }
        }
        File source = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(source.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        int maxSize = (int) (source.length() / 2);

        String result = AHMediaUtils.compressPicture(source.getPath(), maxSize);

        assertEquals(new File(folder.getRoot(), "photo_compressed.jpg").getPath(), result);
        assertTrue(new File(result).length() <= maxSize);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result, bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(400, bounds.outHeight);
    }

    @Test
    public void compressPictureKeepsTheSourceWhenItCannotBeRead() throws Exception {
        File broken = folder.newFile("broken.jpg");
        assertEquals(broken.getPath(), AHMediaUtils.compressPicture(broken.getPath(), 1000));
        assertTrue(!new File(folder.getRoot(), "broken_compressed.jpg").exists());
    }
}
