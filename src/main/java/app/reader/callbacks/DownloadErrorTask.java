/*
 * UI-thread task posted by ContentDownloadListener when a download fails. It resets the progress
 * bar and the percentage text to zero, shows the error message as a toast and then finishes the
 * download activity.
 */
package app.reader.callbacks;

import common.util.ToastUtil;

/**
 * 下载失败任务
 * 进度条归零、tv_pro="0%"，提示错误信息(errorMessage)并关闭Activity
 */
public class DownloadErrorTask implements Runnable {
    public final ContentDownloadListener downloadListener;
    public final String errorMessage;

    public DownloadErrorTask(ContentDownloadListener downloadListener, String errorMessage) {
        this.downloadListener = downloadListener;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        downloadListener.permissionListener.activity.progressBar.setProgress(0);
        downloadListener.permissionListener.activity.tv_pro.setText("0%");
        ToastUtil.show(downloadListener.permissionListener.activity.mContext, errorMessage);
        downloadListener.permissionListener.activity.finish();
    }
}
