/*
 * Turns a done/total pair into a whole percentage on the UI thread and shows it on the download
 * activity's progress bar and text.
 */
package app.reader.callbacks;

/**
 * 下载进度任务
 * 实时更新下载进度百分比和进度条：(progressDone/progressTotal)*100%
 *
 * 语义：经 downloadListener.permissionListener.activity 追溯 Activity，
 * 更新进度条(progressBar)和文字(tv_pro)
 */
public class DownloadProgressTask implements Runnable {
    public final ContentDownloadListener downloadListener;
    public final long progressDone;
    public final long progressTotal;

    public DownloadProgressTask(ContentDownloadListener downloadListener, long progressDone, long progressTotal) {
        this.downloadListener = downloadListener;
        this.progressDone = progressDone;
        this.progressTotal = progressTotal;
    }

    @Override
    public void run() {
        // The division is done in double and then truncated: 512 of 2048 gives 25. With a total of
        // 0, a positive done becomes Infinity and casts to Integer.MAX_VALUE, while a zero done
        // becomes NaN and casts to 0.
        final int progress = (int) ((double) progressDone / progressTotal * 100);
        downloadListener.permissionListener.activity.progressBar.setProgress(progress);
        downloadListener.permissionListener.activity.tv_pro.setText(progress + "%");
    }
}
