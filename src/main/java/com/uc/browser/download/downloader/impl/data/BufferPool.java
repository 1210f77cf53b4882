package com.uc.browser.download.downloader.impl.data;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * A bounded set of receive buffers shared by all downloads. take blocks while every buffer waits
 * to be written, which holds back the readers when the disk is slower than the network.
 */
public class BufferPool {
    public static final int BUFFER_SIZE = 16 * 1024;
    private static final int MAX_COUNT = 64;
    private static final BlockingQueue<Buffer> sFree = new ArrayBlockingQueue<>(MAX_COUNT);
    private static int sCreated;

    public static Buffer take() throws InterruptedException {
        Buffer buffer = sFree.poll();
        if (buffer == null) {
            synchronized (BufferPool.class) {
                if (sCreated < MAX_COUNT) {
                    sCreated++;
                    return new Buffer(BUFFER_SIZE);
                }
            }
            buffer = sFree.take();
        }
        return buffer;
    }

    public static void recycle(Buffer buffer) {
        if (buffer == null) {
            return;
        }
        buffer.length = 0;
        buffer.setProcessDataCallback(null);
        sFree.offer(buffer);
    }
}
