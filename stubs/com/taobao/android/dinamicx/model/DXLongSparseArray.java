// Stand-in for DinamicX's long-keyed map (outside SDK): handlers, parsers and widgets keyed by name hash.
package com.taobao.android.dinamicx.model;

import java.util.HashMap;

public class DXLongSparseArray<E> extends HashMap<Long, E> {
    public DXLongSparseArray(int initialCapacity) {
        super(initialCapacity);
    }
}
