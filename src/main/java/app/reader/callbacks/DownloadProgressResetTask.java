/*
 * UI-thread task that puts the download progress bar back to 0 and its percentage label to 0%.
 */
package app.reader.callbacks;

// 辅助类：下载进度重置
public class DownloadProgressResetTask implements Runnable {
    public final ContentDownloadListener listener;

    public DownloadProgressResetTask(ContentDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.holder.activity.progressBar.setProgress(0);
        listener.holder.activity.tv_pro.setText("0%");
    }
}
