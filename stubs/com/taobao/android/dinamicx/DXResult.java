// Stand-in for DinamicX's result wrapper (outside SDK).
package com.taobao.android.dinamicx;

public class DXResult<T> {
    public T result;

    public DXResult(T result) {
        this.result = result;
    }

    public boolean hasError() {
        return result == null;
    }
}
