/*
 * Moves an article out of the guide through the SDK and removes it from this list, which no longer
 * shows it. It then tells the selection listener if the list became empty and animates the row
 * out.
 */
package app.adapter;

import android.view.View;

import app.sdk.impl.SdkApiImpl;

import com.dramelor.sdk.entry.Content;

/*
@see app.adapter.MoveToAllClickListener
参数-content
描述: 从我的指南移到全部文章
*/
public class MoveToAllClickListener implements View.OnClickListener {
    private final ContentAdapter adapter;
    private final ContentAdapter.ContentViewHolder viewHolder;
    private final Content content;

    public MoveToAllClickListener(ContentAdapter adapter, ContentAdapter.ContentViewHolder viewHolder, Content content) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        SdkApiImpl.getInstance().guideMoveToAll(content);

        // Removed by equals rather than by index, so the captured article is the one that is
        // dropped.
        adapter.items.remove(content);

        if (adapter.selectionListener != null && adapter.items.size() == 0) {
            adapter.selectionListener.onSelectionEmpty();
        }
        adapter.notifyItemRangeRemoved(viewHolder.getPosition(), 1);
    }
}
