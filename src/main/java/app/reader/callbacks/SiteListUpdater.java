/*
 * UI-thread step after SiteListLoader: sets the fetched sites on the adapter of the entry at
 * selectIndex, read at the moment this task runs.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhMeActivity;

import java.util.List;

// 辅助类：更新站点列表
public class SiteListUpdater implements Runnable {
    public final SiteListLoader loader;
    public final List items;

    public SiteListUpdater(SiteListLoader loader, List items) {
        this.loader = loader;
        this.items = items;
    }

    @Override
    public void run() {
        ZhMeActivity activity = loader.activity;
        activity.list.get(activity.selectIndex).adapter.setList(items);
    }
}
