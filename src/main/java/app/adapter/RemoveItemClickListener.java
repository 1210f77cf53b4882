/*
 * Removes the tapped row from the adapter's list by its current adapter position, without any SDK
 * call. It reports an emptied list and animates the removal.
 */
package app.adapter;

import android.view.View;

/*
@see app.adapter.RemoveItemClickListener
参数-content
描述: 从列表中删除一条数据
*/
public class RemoveItemClickListener implements View.OnClickListener {
    private final ContentAdapter adapter;
    private final ContentAdapter.ContentViewHolder viewHolder;

    public RemoveItemClickListener(ContentAdapter adapter, ContentAdapter.ContentViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {

        // The index is read from the holder at click time, so it reflects earlier removals instead
        // of the position at bind time.
        adapter.items.remove(viewHolder.getAdapterPosition());

        if (adapter.selectionListener != null && adapter.items.size() == 0) {
            adapter.selectionListener.onSelectionEmpty();
        }
        adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
    }
}
