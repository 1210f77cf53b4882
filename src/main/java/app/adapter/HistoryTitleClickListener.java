package app.adapter;

import android.view.View;

/**
 * A touched hot word: hands its position to the list's item listener (which searches it).
 */
public class HistoryTitleClickListener implements View.OnClickListener {
    public final HistoryAdapter adapter;
    public final int position;

    public HistoryTitleClickListener(HistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.onClickItemListener != null) {
            adapter.onClickItemListener.onClickItem(position);
        }
    }
}
