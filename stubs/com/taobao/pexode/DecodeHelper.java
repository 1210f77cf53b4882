// Stand-in for Pexode's decode helper (outside SDK): the global degrade switches and the result checks a decoder uses.
package com.taobao.pexode;

import android.graphics.BitmapFactory;

public class DecodeHelper {
    private static final DecodeHelper INSTANCE = new DecodeHelper();
    public boolean forcedDegrade2NoInBitmap;
    public boolean forcedDegrade2NoAshmem;
    public boolean forcedDegrade2System;

    public static DecodeHelper instance() {
        return INSTANCE;
    }

    public static void setUponSysOptions(PexodeOptions options, BitmapFactory.Options sysOptions) {
    }

    public static boolean cancelledInOptions(PexodeOptions options) {
        return options.cancelled;
    }

    public static boolean resultOK(PexodeResult result, PexodeOptions options) {
        return options.justDecodeBounds ? options.isSizeAvailable() : result != null && result.bitmap != null;
    }

    /** True when nothing more can be tried: the decode worked, or it was cancelled. */
    public static boolean resultEnd(PexodeResult result, PexodeOptions options) {
        return cancelledInOptions(options) || resultOK(result, options);
    }
}
