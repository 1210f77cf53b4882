/*
 * Deletes an article through the SDK and drops the same object from the adapter's list. It then
 * tells the selection listener when the list has become empty and animates the row out.
 */
package app.adapter;

import android.view.View;

import app.sdk.impl.SdkApiImpl;

import com.dramelor.sdk.entry.Content;

/*
@see app.adapter.DeleteContentClickListener
参数-content
描述: 从列表中删除一条数据
*/
public class DeleteContentClickListener implements View.OnClickListener {
    private final ContentAdapter adapter;
    private final ContentAdapter.ContentViewHolder viewHolder;
    private final Content content;

    public DeleteContentClickListener(ContentAdapter adapter, ContentAdapter.ContentViewHolder viewHolder, Content content) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        SdkApiImpl.getInstance().delectContent(content);

        // Removal is by equals on the captured object, not by index, so the right entry is dropped
        // even if positions have shifted since binding.
        adapter.items.remove(content);

        // onSelectionEmpty fires only when a listener is set and this removal left the list with
        // no items.
        if (adapter.selectionListener != null && adapter.items.size() == 0) {
            adapter.selectionListener.onSelectionEmpty();
        }
        adapter.notifyItemRangeRemoved(viewHolder.getPosition(), 1);
    }
}
