// Stand-in for Pexode's decode result (outside SDK): the bitmap, if any.
package com.taobao.pexode;

import android.graphics.Bitmap;

public class PexodeResult {
    public Bitmap bitmap;

    public static PexodeResult wrap(Bitmap bitmap) {
        PexodeResult result = new PexodeResult();
        result.bitmap = bitmap;
        return result;
    }
}
