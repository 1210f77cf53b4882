/*
 * Handles a tap on a sort-order row as a toggle. Tapping the selected row clears the selection: it
 * stores an empty code when remembering is on, reports null to the caller's listener, and resets
 * index to -1. Tapping any other row saves its field code when remembering is on, reports that
 * option, and makes it the selection. If the adapter has no listener, nothing happens, including
 * no change of selection.
 */
package app.adapter;

import android.view.View;

import app.util.PrefsStore;
import com.dramelor.sdk.entry.SearchFiled;

public class SearchOrderClickListener implements View.OnClickListener {
    public final SearchOrderAdapter adapter;
    public final int position;
    public final SearchFiled searchFiled;

    public SearchOrderClickListener(SearchOrderAdapter adapter, int index, SearchFiled filed) {
        this.adapter=adapter;
        this.position=index;
        this.searchFiled=filed;
    }

    @Override
    public void onClick(View v) {
        if (adapter.onClickListener != null) {
            // For example, with index 2, tapping row 2 clears the selection, and tapping row 4
            // moves the selection to 4.
            if(position == SearchOrderAdapter.getIndex(adapter)){
                if(adapter.isRememberLastSearchCriteria!=null&&adapter.isRememberLastSearchCriteria.isRememberLastSearchCriteriaOrder()) {
                    PrefsStore.getInstance().putUserString("search_order","");
                }
                // A null bean tells the caller that no sort order is now chosen.
                adapter.onClickListener.onClick(position, null);
                SearchOrderAdapter.setIndex(adapter,-1);
            }else{
                if(adapter.isRememberLastSearchCriteria!=null&&adapter.isRememberLastSearchCriteria.isRememberLastSearchCriteriaOrder()) {
                    // The code is saved under the same "search_order" key that the adapter's
                    // constructor reads, so the choice is restored next time.
                    PrefsStore.getInstance().putUserString("search_order",searchFiled.getFiledcode());
                }
                adapter.onClickListener.onClick(position, adapter.list.get(position));
                // The index changes after the callback, so during onClick getIndex still returns
                // the previous selection.
                SearchOrderAdapter.setIndex(adapter,position);
            }
            // Every row is redrawn so that both the old and the new selection repaint their text
            // colour.
            adapter.notifyDataSetChanged();
        }
    }
}
