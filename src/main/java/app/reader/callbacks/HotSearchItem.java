/*
 * Type 0 header item with a fixed title. SearchSpanSizeLookup gives it six spans, and
 * SearchItemClickListener does nothing when it is clicked.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhSearchActivity;
import com.dramelor.sdk.entry.AuthorBean;

/**
 * 搜索页面item实现
 */
public class HotSearchItem implements AuthorBean {

    public final ZhSearchActivity activity;

    public HotSearchItem(ZhSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public String getItemTitle() {
        return "热门搜索";
    }
}
