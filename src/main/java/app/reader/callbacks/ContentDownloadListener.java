/*
 * Forwards SDK download callbacks to the download activity, which it reaches through the
 * ContentPermissionListener that created it. Each callback wraps its UI work in a task passed to
 * runOnUiThread, so views are touched on the main thread whatever thread delivers the callback. On
 * success it posts a completion task, waits until more than 2000 ms have passed since the
 * activity's start time, then posts the final task.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.admin.OnContentDownLoadListener;
import com.dramelor.sdk.admin.DramelorManager;

/**
 * 文献下载监听
 * 持有外层ContentPermissionListener以追溯Activity，各回调均切换到主线程更新界面：
 *   - 进度更新：百分比更新进度条和文字
 *   - 下载失败：进度条归零、tv "0%"，提示错误信息并关闭Activity
 *   - 下载成功：通知界面后忙等至超过2000ms，再次通知界面
 */
public class ContentDownloadListener implements OnContentDownLoadListener {
    public final ContentPermissionListener permissionListener;
    public final ContentPermissionListener holder;

    public ContentDownloadListener(ContentPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        this.holder = permissionListener;
    }

    @Override
    public void onDonnLoadStart() {
        permissionListener.activity.runOnUiThread(new DownloadProgressResetTask(this));
    }

    @Override
    public void onDownLoadError(String errMsg) {
        // 下载失败：进度归零、tv归零，Toast提示错误信息，关闭Activity
        permissionListener.activity.runOnUiThread(new DownloadErrorTask(this, errMsg));
    }

    @Override
    public void onDownLoadSucceed() {
        permissionListener.activity.runOnUiThread(new DownloadProgressCompleteTask(this));
        // 空循环等待，直到距记录时间超过2000ms
        while (true) {
            long current = System.currentTimeMillis();
            if (current - ZhContentDownLoadActivity.getStartTime(permissionListener.activity) > 2000) {
                break;
            }
        }
        permissionListener.activity.runOnUiThread(new DownloadCompleteTask(this));
    }

    @Override
    public void onDownLoading(long downloadDone, long max) {
        // 正在下载：记录进度日志，更新进度条的进度值和进度文字
        DramelorManager.Log("正在下载：" + downloadDone + ":" + max);
        // Progress is passed as raw done and max counts; DownloadProgressTask turns them into a
        // percentage.
        permissionListener.activity.runOnUiThread(new DownloadProgressTask(this, downloadDone, max));
    }
}
