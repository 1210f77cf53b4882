// Stand-in for mPaaS scan's picture decoder (outside scan SDK): decodes the QR and bar codes in a picture with
// ZXing; a picture without a code gives null.
package com.alipay.mobile.mascanengine.impl;

import android.graphics.Bitmap;

import com.alipay.mobile.mascanengine.MaPictureEngineService;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.Map;

public class MaPictureEngineServiceImpl implements MaPictureEngineService {

    @Override
    public MultiMaScanResult processMultiMa(Bitmap bitmap, int maxCodes, boolean fast) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, !fast);
        Result[] found;
        try {
            found = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints);
        } catch (NotFoundException e) {
            return null;
        }
        int n = Math.min(found.length, maxCodes > 0 ? maxCodes : found.length);
        MultiMaScanResult multi = new MultiMaScanResult();
        multi.maScanResults = new MaScanResult[n];
        for (int i = 0; i < n; i++) {
            MaScanResult r = new MaScanResult();
            r.text = found[i].getText();
            r.type = found[i].getBarcodeFormat().name();
            multi.maScanResults[i] = r;
        }
        return multi;
    }

    @Override
    public void destroy() {
    }
}
