package app.adapter;

import android.view.View;

import app.database.DaoHolder;

import com.dramelor.sdk.entry.AuthorBean;
import com.dramelor.sdk.entry.DbHistory;

/**
 * The cross beside a search history entry: removes it from tb_history and from the list.
 */
public class HistoryDeleteClickListener implements View.OnClickListener {
    public final HistoryAdapter adapter;
    public final AuthorBean bean;

    public HistoryDeleteClickListener(HistoryAdapter adapter, AuthorBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        DaoHolder.getHistoryDao().deleteHistory((DbHistory) bean);
        adapter.list.remove(bean);
        adapter.notifyDataSetChanged();
    }
}
