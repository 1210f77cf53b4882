/*
 * Base of a singly linked processing chain. Each stage's process handles a record and may call
 * forward to pass it to next; a stage that does not call forward ends the chain for that record.
 */
package com.efs.sdk.base.core.pipeline.stage;

import com.efs.sdk.base.core.record.LogRecord;

/**
 * @Package: com.efs.sdk.base.core.pipeline.stage
 */
public abstract class Processor {

    public Processor next;

    public abstract void process(LogRecord logRecord);

    /**
     * When next is null, forward does nothing, which ends the chain.
     */
    public final void forward(LogRecord logRecord) {
        Processor processor = this.next;
        if (processor != null) {
            processor.process(logRecord);
        }
    }
}
