/*
 * Tests album scanning: ZHing draws a QR code into a PNG, and BaseScanActivity is given that
 * picture as if the album picker had returned it. scanAlbumPicture starts a scan through
 * BarcodeScanner with a recording callback and takes the scan page that call launched. It feeds
 * the page the picture through onActivityResult, then polls the main looper until an answer
 * arrives or five seconds pass.
 */
package com.briretec.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Scanning: the scan page decodes a QR code in a picture from the album and hands the text back. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {

    /** A PNG in the app's cache holding a QR code of [qrText] (none when null), as an album returns it. */
    public static Uri picture(String name, String qrText) throws Exception {
        // A 240 by 240 white canvas; without qrText it stays blank.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (qrText != null) {
            // The matrix has the same 240 by 240 size as the bitmap, so each cell maps to exactly
            // one pixel; set cells are painted black.
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    if (m.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoder reads exactly these pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri, handed to the scan page as the picked picture's data.
        return Uri.fromFile(file);
    }

    private static List<String> scanAlbumPicture(Uri picture) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> results = new ArrayList<>();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BarcodeScanner.getInstance().startScan(caller, new BarcodeScanCallback() {
            @Override
            public void fail(int code, String message) {
                results.add("fail " + code);
            }

            @Override
            public void scanResult(MaScanResult result) {
                results.add(result.text);
            }
        });
        // startScan opens BaseScanActivity from the caller; that intent is used below to build the
        // real activity.
        Intent page = shadowOf(caller).getNextStartedActivity();
        assertEquals(BaseScanActivity.class.getName(), page.getComponent().getClassName());
        BaseScanActivity scan = Robolectric.buildActivity(BaseScanActivity.class, page).setup().get();
        // Clears the intents started so far on the application, so none left from setup remain.
        shadowOf(app).clearNextStartedActivities();
        scan.onActivityResult(requestCode(), Activity.RESULT_OK, new Intent().setData(picture));
        // Decoding may finish off the main thread, so the looper is drained every 10 ms until a
        // result arrives or 5 s pass; an empty list means the wait timed out.
        long end = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results;
    }

    private static int requestCode() throws Exception {
        // Reads the private static LOCAL_PICS_REQUEST by reflection, so the result carries the
        // request code the scan page uses for album pictures.
        java.lang.reflect.Field f = BaseScanActivity.class.getDeclaredField("LOCAL_PICS_REQUEST");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void qrCodeInAnAlbumPictureIsHandedBack() throws Exception {
        // The text handed back equals the text encoded in the picture, with no fail call.
        assertEquals(List.of("https://docs.example/qr/42"), scanAlbumPicture(picture("qr.png", "https://docs.example/qr/42")));
    }
}
