/*
 * Per-record flags; realtime starts false and changes how pipeline stages route a record.
 */
package com.efs.sdk.base.core.record;

/**
 * @Package: com.efs.sdk.base.core.record
 */
public final class RecordOptions {

    public boolean realtime = false;
}
