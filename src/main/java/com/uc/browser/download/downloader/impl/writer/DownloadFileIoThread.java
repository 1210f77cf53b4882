/*
 * Runs posted tasks one at a time on a single background thread, which is created and started when
 * the class loads and is shared through getInstance. postTask puts tasks on an unbounded blocking
 * queue, so they run in posting order. The loop ends only when the thread is interrupted.
 */
package com.uc.browser.download.downloader.impl.writer;

import java.util.concurrent.LinkedBlockingQueue;

public class DownloadFileIoThread {

    private static final DownloadFileIoThread sInstance;
    private Thread mThread;

    static {
        sInstance = new DownloadFileIoThread();
        sInstance.start();
    }

    public static DownloadFileIoThread getInstance() {
        return sInstance;
    }

    private LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();

    private DownloadFileIoThread() {

    }

    private void start() {
        mThread = new Thread(mIoLoop, DownloadFileIoThread.this.getClass().getSimpleName());
        mThread.start();
    }

    public void postTask(Runnable r) throws InterruptedException {
        // The queue is unbounded, so put does not wait for space.
        mQueue.put(r);
    }

    private Runnable mIoLoop = new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
                    Runnable r = mQueue.take();
                    r.run();
                }
            } catch (InterruptedException e) {
                /**nothing to do**/
            }
        }
    };
}
