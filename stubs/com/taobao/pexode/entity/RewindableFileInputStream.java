// Stand-in for Pexode's rewindable file input (outside SDK): a file stream decoded through its descriptor.
package com.taobao.pexode.entity;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class RewindableFileInputStream extends RewindableInputStream {
    private final FileInputStream file;

    public RewindableFileInputStream(FileInputStream file) {
        super(file);
        this.file = file;
    }

    @Override
    public int getInputType() {
        return 2;
    }

    @Override
    public FileDescriptor getFD() {
        try {
            return file.getFD();
        } catch (IOException e) {
            return null;
        }
    }
}
