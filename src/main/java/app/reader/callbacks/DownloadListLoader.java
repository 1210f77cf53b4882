/*
 * Fetches the user's downloaded documents on whichever thread runs this task. It then hands the
 * list to DownloadListUpdater on the UI thread, so the adapter is only changed there.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhMeActivity;

import app.sdk.impl.SdkApiImpl;

import java.util.List;

// 辅助类：加载下载列表
public class DownloadListLoader implements Runnable {
    public final ZhMeActivity activity;

    public DownloadListLoader(ZhMeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List items = SdkApiImpl.getInstance().getMyDocumentDownloadList();
        activity.runOnUiThread(new DownloadListUpdater(this, items));
    }
}
