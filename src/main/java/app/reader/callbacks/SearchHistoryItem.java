/*
 * Fixed list entry for the search screen that supplies the search-history heading and item type 0;
 * the stored activity is not read here.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhSearchActivity;
import com.dramelor.sdk.entry.AuthorBean;

// 辅助类：搜索历史项
public class SearchHistoryItem implements AuthorBean {
    public final ZhSearchActivity activity;

    public SearchHistoryItem(ZhSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getItemTitle() {
        return "搜索历史";
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
