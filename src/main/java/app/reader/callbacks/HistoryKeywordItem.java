/*
 * List item of type 1 whose title is read from activity.keywords at index on every call, so it
 * follows later changes to that list. SearchSpanSizeLookup gives it two spans, and
 * SearchItemClickListener runs a search with it.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhSearchActivity;
import com.dramelor.sdk.entry.AuthorBean;

/**
 * 搜索item  历史记录item
 */
public class HistoryKeywordItem implements AuthorBean {

    public final ZhSearchActivity activity;
    public final int index;

    public HistoryKeywordItem(ZhSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public String getItemTitle() {
        return activity.keywords.get(index);
    }
}
