/*
 * UI-thread step after DownloadListLoader: puts the fetched document list into the adapter of the
 * selected entry in the activity's list.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhMeActivity;

import java.util.List;

// 辅助类：更新下载列表
public class DownloadListUpdater implements Runnable {
    public final DownloadListLoader loader;
    public final List items;

    public DownloadListUpdater(DownloadListLoader loader, List items) {
        this.loader = loader;
        this.items = items;
    }

    @Override
    public void run() {
        ZhMeActivity activity = loader.activity;
        // selectIndex is read when this task runs, so the list goes to the entry selected at that
        // moment.
        activity.list.get(activity.selectIndex).adapter.setList(items);
    }
}
