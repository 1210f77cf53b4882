/*
 * Holds a log record's payload, either bytes in memory or a file, together with its header and
 * options. Stages that replace the data call updateLength so that header.dataLength matches.
 */
package com.efs.sdk.base.core.record;

import java.io.File;

/**
 * @Package: com.efs.sdk.base.core.record
 */
public final class LogRecord {

    public byte[] data;

    public final LogHeader header;

    public File file;

    public final RecordOptions options;

    public LogRecord(String tag, byte protocol) {
        this.header = new LogHeader(tag, protocol);
        this.options = new RecordOptions();
    }

    /**
     * Mode 0 takes the byte array's length and mode 1 takes the file's size; any other mode, null
     * data or a missing file leaves dataLength unchanged. In mode 1, file must be non-null.
     */
    public final void updateLength() {
        if (this.header.mode == 0 && this.data != null) {
            this.header.dataLength = this.data.length;
        } else if (this.header.mode == 1 && this.file.exists()) {
            this.header.dataLength = this.file.length();
        }
    }
}
