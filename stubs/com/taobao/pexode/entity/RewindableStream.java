// Stand-in for Pexode's rewindable input (outside SDK): 1 a byte buffer, 2 a file descriptor, 3 a plain stream.
package com.taobao.pexode.entity;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public abstract class RewindableStream extends InputStream {
    public abstract int getInputType();

    public abstract void rewind() throws IOException;

    public byte[] getBuffer() {
        return null;
    }

    public int getBufferOffset() {
        return 0;
    }

    public int getBufferLength() {
        return 0;
    }

    public FileDescriptor getFD() {
        return null;
    }
}
