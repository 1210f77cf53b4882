/*
 * Moves an article from all articles into the guide through the SDK, then takes it out of the
 * adapter's list. It tells the selection listener when that leaves the list empty and animates the
 * row's removal.
 */
package app.adapter;

import android.view.View;

import app.sdk.impl.SdkApiImpl;

import com.dramelor.sdk.entry.Content;

/*
@see app.adapter.MoveToGuideClickListener
参数-content
描述: 从全部文章移到我的指南
*/
public class MoveToGuideClickListener implements View.OnClickListener {
    private final ContentAdapter adapter;
    private final ContentAdapter.ContentViewHolder viewHolder;
    private final Content content;

    public MoveToGuideClickListener(ContentAdapter adapter, ContentAdapter.ContentViewHolder viewHolder, Content content) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        SdkApiImpl.getInstance().allMoveToGuide(content);

        adapter.items.remove(content);

        if (adapter.selectionListener != null && adapter.items.size() == 0) {
            adapter.selectionListener.onSelectionEmpty();
        }
        // Exactly one row is announced as removed, which matches the single remove call above.
        adapter.notifyItemRangeRemoved(viewHolder.getPosition(), 1);
    }
}
