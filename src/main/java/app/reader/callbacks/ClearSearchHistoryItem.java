/*
 * Fixed list entry for the search screen that supplies the clear-history title and item type 3;
 * the stored activity is not read by this class.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhSearchActivity;
import com.dramelor.sdk.entry.AuthorBean;

// 辅助类：清除搜索历史
public class ClearSearchHistoryItem implements AuthorBean {
    public final ZhSearchActivity activity;

    public ClearSearchHistoryItem(ZhSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getItemTitle() {
        return "清除搜索记录";
    }

    @Override
    public int getItemType() {
        return 3;
    }
}
