/*
 * Click handler for a plain text history row. It first deletes every type-2 entry in the adapter's
 * list through the history DAO, then reports the clicked position to the adapter's item listener
 * if one is set.
 */
package app.adapter;

import android.view.View;

import app.database.DaoHolder;

import com.dramelor.sdk.entry.AuthorBean;
import com.dramelor.sdk.entry.DbHistory;

public class HistoryItemClickListener implements View.OnClickListener {

    public final HistoryAdapter adapter;
    public final int position;

    public HistoryItemClickListener(HistoryAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        for (AuthorBean bean : adapter.list) {
            // Type-2 rows are the deletable ones and are expected to be DbHistory instances, since
            // they are cast before deletion.
            if (bean.getItemType() == 2) {
                DbHistory history = (DbHistory) bean;
                DaoHolder.getHistoryDao().deleteHistory(history);
            }
        }
        if (adapter.onClickItemListener != null) {
            adapter.onClickItemListener.onClickItem(position);
        }
    }
}
