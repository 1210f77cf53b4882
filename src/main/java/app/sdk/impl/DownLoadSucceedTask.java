/*
 * Runnable posted after a successful unpack that tells the owning UnzipTask's listener, if one is
 * set, that the download has succeeded.
 */
package app.sdk.impl;

public class DownLoadSucceedTask implements Runnable {
    public final UnzipTask unzipTask;

    public DownLoadSucceedTask(UnzipTask unzipTask) {
        this.unzipTask = unzipTask;
    }

    @Override
    public void run() {
        if (unzipTask.listener != null){
            unzipTask.listener.onDownLoadSucceed();
        }
    }
}
