/*
 * Metadata carried with each log record. The defaults are mode 0, compression "none" and
 * encryption 1, and stages update these as they transform the data. The protocol is checked at
 * construction.
 */
package com.efs.sdk.base.core.record;

/**
 * @Package: com.efs.sdk.base.core.record
 */
public final class LogHeader {

    public long dataLength;

    public final String tag;

    public byte protocol;

    public int mode;

    public String compression;

    public int encryption;

    public LogHeader(String tag, byte protocol) {
        this.dataLength = 0;
        this.protocol = (byte) 2;
        this.mode = 0;
        this.compression = "none";
        this.encryption = 1;
        this.tag = tag;
        // Only 1 to 3 are accepted; for example 0, 4 or any negative byte throws. The default of 2
        // is always replaced by the argument.
        if (protocol <= 0 || 3 < protocol) {
            throw new IllegalArgumentException("log protocol flag invalid : " + protocol);
        }
        this.protocol = protocol;
    }
}
