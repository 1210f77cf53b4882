/*
 * Handles clicks on the search page list by item type. Keyword items of types 1 and 2 fill the
 * activity's search condition and open the result page, and type 3 removes every type 2 and type 3
 * item. Only type 1 clicks are also reported as a statistics event; type 0 and any other type do
 * nothing.
 */
package app.reader.callbacks;

import app.adapter.HistoryAdapter;
import app.http.StatisticsReporter;

import com.dramelor.sdk.activity.ZhSearchActivity;
import com.dramelor.sdk.entry.AuthorBean;
import com.dramelor.sdk.entry.Event;
import com.dramelor.sdk.entry.SearchFiled;
import com.dramelor.sdk.entry.SearchFiledItem;

import java.util.Date;
import java.util.Iterator;

/**
 * 搜索内容item 点击事件
 */
public class SearchItemClickListener implements HistoryAdapter.OnItemClickListener {

    public final ZhSearchActivity activity;

    public SearchItemClickListener(ZhSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickItem(int pos) {
        if (activity.list.get(pos).getItemType() == 1 || activity.list.get(pos).getItemType() == 2) {
            // With tab 3 selected, the condition is cleared and rebuilt as one OR term per site
            // search field, each holding the clicked title. Other tabs hand a single default-field
            // term to addOneSearchField.
            if (ZhSearchActivity.getSelectIndex(activity) == 3) {//按多个字段以or组合检索
                activity.where.ClearSearchField();
                for (SearchFiled where : SearchFiled.getListSearchSiteWhere()) {
                    SearchFiledItem historyItem = new SearchFiledItem(where);
                    historyItem.setAnd_Or_Not("or");
                    historyItem.setFiledvalue(activity.list.get(pos).getItemTitle());
                    activity.where.addSearchField(historyItem);
                }
            } else {//普通检索
                SearchFiledItem historyItem = new SearchFiledItem(SearchFiled.getSearchFiled());
                historyItem.setFiledvalue(activity.list.get(pos).getItemTitle());
                activity.where.addOneSearchField(historyItem);
            }
            // The condition is built before openResultPage, so the result page sees the new terms.
            ZhSearchActivity.openResultPage(activity);
            if (activity.list.get(pos).getItemType() == 1) {
                // Event type 4 carries the keyword as its third id, together with the current
                // time.
                Event searchEvent = new Event();
                searchEvent.setType(4);
                searchEvent.setThirdId(activity.list.get(pos).getItemTitle());
                searchEvent.setCreateTime(new Date(System.currentTimeMillis()));
                //添加search事件
                StatisticsReporter.send(searchEvent);
            }
        } else if (activity.list.get(pos).getItemType() == 3) {//移除类型为2、3的item并刷新列表
            // Removal goes through the iterator so the list is not changed behind the loop.
            // Example: types [0, 1, 1, 2, 2, 3] become [0, 1, 1], and the clicked item is removed
            // too.
            Iterator<AuthorBean> it = activity.list.iterator();
            while (it.hasNext()) {
                AuthorBean item = it.next();
                if (item.getItemType() == 2 || item.getItemType() == 3) {
                    it.remove();
                }
            }
            ZhSearchActivity.refreshList(activity);
        }
    }
}
