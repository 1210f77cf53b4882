/*
 * Writes a 400×200 JPEG with ImageIO, tags its EXIF orientation as ROTATE_90, and compresses it
 * with AHMediaUtils.compressPicture to half the file's size. The result must be a sibling file
 * with _compressed before the extension, no larger than the limit. Its decoded bounds must be 200
 * wide by 400 high, which shows that the rotation was applied.
 */
package com.taobao.diandian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Photo compression before a chat image upload: size limit and EXIF rotation (graphics in Robolectric's default mode, on any machine). */
@RunWith(RobolectricTestRunner.class)
public class AHMediaUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compressPictureTurnsThePhotoUprightWithinTheSize() throws Exception {
        BufferedImage photo = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                // Red follows x, green follows x*y and blue follows y, each below 256, so the
                // image is varied and its JPEG is not trivially small.
                photo.setRGB(x, y, (x % 256) << 16 | ((x * y) % 256) << 8 | y);
            }
        }
        File source = folder.newFile("photo.jpg");
        ImageIO.write(photo, "jpg", source);
        ExifInterface exif = new ExifInterface(source.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // For example, a 30 000-byte source gives a limit of 15 000, so the compression has to
        // shrink the file.
        int maxSize = (int) (source.length() / 2);

        String result = AHMediaUtils.compressPicture(source.getPath(), maxSize);

        // The output sits in the same folder as the source.
        assertEquals(new File(folder.getRoot(), "photo_compressed.jpg").getPath(), result);
        assertTrue(new File(result).length() <= maxSize);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result, bounds);
        // The width and height are swapped from 400×200 because of the ROTATE_90 tag.
        assertEquals(200, bounds.outWidth);
        assertEquals(400, bounds.outHeight);
    }
}
