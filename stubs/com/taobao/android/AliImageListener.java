// Stand-in for the AliImage listener (outside image SDK).
package com.taobao.android;

public interface AliImageListener<T> {
    boolean onHappen(T event);
}
