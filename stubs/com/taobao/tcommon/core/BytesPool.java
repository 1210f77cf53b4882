// Stand-in for the shared byte-buffer pool of the image SDK (outside SDK): hands out new buffers.
package com.taobao.tcommon.core;

public class BytesPool {
    public byte[] offer(int size) {
        return new byte[size];
    }
}
