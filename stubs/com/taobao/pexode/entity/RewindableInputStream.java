// Stand-in for Pexode's rewindable wrapper of a plain stream (outside SDK): marks the host stream so it can go back to the start.
package com.taobao.pexode.entity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RewindableInputStream extends RewindableStream {
    protected final InputStream mHostStream;

    public RewindableInputStream(InputStream host) {
        mHostStream = host.markSupported() ? host : new BufferedInputStream(host);
        mHostStream.mark(Integer.MAX_VALUE);
    }

    @Override
    public int getInputType() {
        return 3;
    }

    @Override
    public void rewind() throws IOException {
        mHostStream.reset();
    }

    @Override
    public int read() throws IOException {
        return mHostStream.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return mHostStream.read(buffer, offset, length);
    }
}
