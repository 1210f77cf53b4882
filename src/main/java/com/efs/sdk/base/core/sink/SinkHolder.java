/*
 * Class initialization builds the shared sink, starting its first lock attempt.
 */
package com.efs.sdk.base.core.sink;

public abstract class SinkHolder {
    public static final FileLockSink INSTANCE = new FileLockSink();
}
