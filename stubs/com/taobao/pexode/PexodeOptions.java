// Stand-in for Pexode's decode options (outside SDK): the fields a decoder reads and sets.
package com.taobao.pexode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.TypedValue;

import com.taobao.pexode.mimetype.MimeType;

public class PexodeOptions {
    public static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_8888;
    public boolean justDecodeBounds;
    public boolean enableAshmem;
    public boolean allowDegrade2NoAshmem = true;
    public boolean allowDegrade2NoInBitmap = true;
    public boolean cancelled;
    public Bitmap inBitmap;
    public MimeType outMimeType;
    public int outWidth;
    public int outHeight;
    public int sampleSize = 1;
    public Rect outPadding;
    public TypedValue resourceValue;

    public boolean isSizeAvailable() {
        return outWidth > 0 && outHeight > 0;
    }
}
