/*
 * Runnable posted when unpacking fails; it reports an unzip error to the owning UnzipTask's
 * listener, if one is set.
 */
package app.sdk.impl;

public class UnzipErrorTask implements Runnable {
    public final UnzipTask unzipTask;

    public UnzipErrorTask(UnzipTask unzipTask) {
        this.unzipTask = unzipTask;
    }

    @Override
    public void run() {
        if (unzipTask.listener != null){
            unzipTask.listener.onDownLoadError("解压错误");
        }
    }
}
