/*
 * Contract for a size-capped store mapping string keys to Bitmaps, with lookup by key or value and
 * size queries.
 */
package com.uc.util.base.collection;

import android.graphics.Bitmap;

public interface ILimitedMap {
    public void append(String hashCode, Bitmap value);

    public boolean containKey(String hashCode);

    public boolean containValue(Bitmap bitmap);

    public Bitmap get(String hashCode);
    
    public int getLimitedSize();

    public int getSize();

    @Override
    public String toString();
}
