/*
 * UI-thread task that sets the download progress bar and percentage label to 100%, without the
 * navigation that DownloadCompleteTask performs.
 */
package app.reader.callbacks;

// 辅助类：下载进度完成
public class DownloadProgressCompleteTask implements Runnable {
    public final ContentDownloadListener listener;

    public DownloadProgressCompleteTask(ContentDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.holder.activity.progressBar.setProgress(100);
        listener.holder.activity.tv_pro.setText("100%");
    }
}
