/*
 * Fetches the user's site list on whichever thread runs this task, then passes it to
 * SiteListUpdater through runOnUiThread, so the adapter changes only on the UI thread.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhMeActivity;

import app.sdk.impl.SdkApiImpl;

import java.util.List;

// 辅助类：加载站点列表
public class SiteListLoader implements Runnable {
    public final ZhMeActivity activity;

    public SiteListLoader(ZhMeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List items = SdkApiImpl.getInstance().getMySiteList();
        activity.runOnUiThread(new SiteListUpdater(this, items));
    }
}
