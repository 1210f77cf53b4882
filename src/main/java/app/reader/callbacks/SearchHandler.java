/*
 * Handler for the search screen: every message opens the result page, and a message whose what
 * equals 1 first refreshes the list.
 */
package app.reader.callbacks;

import android.os.Handler;
import android.os.Message;

import com.dramelor.sdk.activity.ZhSearchActivity;

// 辅助类：搜索处理器
public class SearchHandler extends Handler {
    public final ZhSearchActivity activity;

    public SearchHandler(ZhSearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Overriding dispatchMessage means every message reaches this method directly instead of going
     * to handleMessage.
     */
    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            ZhSearchActivity.refreshList(activity);
        }
        ZhSearchActivity.openResultPage(activity);
    }
}
