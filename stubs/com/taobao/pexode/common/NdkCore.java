// Stand-in for Pexode's native helpers (outside SDK): native code does not load here, so pinning a bitmap fails as it does without the library.
package com.taobao.pexode.common;

import android.graphics.Bitmap;

public class NdkCore {
    public static void nativePinBitmap(Bitmap bitmap) {
        throw new UnsatisfiedLinkError("pexode native library not loaded");
    }
}
