package com.dramelor.sdk.image.core.assist;

/**
 * Order in which waiting image loads run.
 */
public enum QueueProcessingType {
    FIFO, LIFO
}
