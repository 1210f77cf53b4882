/*
 * Gives each position in the search page grid a span size, read from the type of the item at that
 * position.
 */
package app.reader.callbacks;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dramelor.sdk.activity.ZhSearchActivity;

/**
 * 搜索列表各类型item所占列数
 */
public class SearchSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final ZhSearchActivity activity;

    public SearchSpanSizeLookup(ZhSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        //根据item类型返回相应的占位个数
        if (activity.list.get(position).getItemType() == 0) {
            return 6;//占6格
        } else if (activity.list.get(position).getItemType() == 1) {
            return 2;//占2格
        } else {
            return 6;//占6格
        }
    }
}
