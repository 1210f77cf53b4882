/*
 * Binds article records to swipeable rows in a RecyclerView, with a selection mode inherited from
 * SelectableAdapter. The front area, hidden delete area, move button and delete button of each row
 * get their own listener object that holds this adapter. Those listeners change items directly and
 * send the removal notifications. The shared focusedPosition field is set by SwipeStateListener
 * when a row is swiped open. During binding it decides which rows are forced closed, so after a
 * full refresh only the focused row can stay open.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.adapter.helper.ContentStateHelper;
import app.sdk.impl.SdkApiImpl;

import com.dramelor.sdk.R;
import com.dramelor.sdk.adapter.swipe.SwipeRevealLayout;
import com.dramelor.sdk.entry.Content;

import java.util.List;

/**
 * 书籍文章adapter, 继承自SelectableAdapter
 */
public class ContentAdapter extends SelectableAdapter<Content, ContentAdapter.ContentViewHolder> {
    public LayoutInflater mInflater;

    /**
     * Keyed by each article's content_id as a string, so a recycled SwipeRevealLayout is
     * registered again under the id of the article it now shows.
     */
    public final ContentStateHelper contentStateHelper = new ContentStateHelper();

    public ContentAdapter(Context context, List<Content> items) {
        super(context, items);
        this.items = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.zh_item_swipebook, viewGroup, false);
        return new ContentViewHolder(view);
    }

    /**
     * Only the SDK call is made here; removing the item from the local list and notifying the view
     * are left to the caller.
     */
    @Override
    public void deleteItem(Content content) {
        SdkApiImpl.getInstance().delectContent(content);
    }

    @Override
    public void bindItem(ContentViewHolder contentViewHolder, Content item, int i) {
        // The bounds check turns an out-of-range index into a no-op. The item argument is ignored,
        // and the row is read from items by index instead.
        if (items != null && i >= 0 && i < items.size()) {
            Content content = items.get(i);
            contentStateHelper.register(contentViewHolder.getSwipeLayout(contentViewHolder), content.content_id + "");
            contentViewHolder.bind(content, i);
        }
    }

    /**
     * 书籍文章viewHolder
     */
    public class ContentViewHolder extends SelectableViewHolder {

        public SwipeRevealLayout swipeLayout;
        public TextView title;
        public TextView journal_name;
        public TextView move;
        public TextView delect;
        public View front_layout;
        public View deleteLayout;

        public SwipeRevealLayout getSwipeLayout(ContentViewHolder contentViewHolder) {
            return contentViewHolder.swipeLayout;
        }

        public ContentViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            title = itemView.findViewById(R.id.title);
            journal_name = itemView.findViewById(R.id.journal_name);
            move = itemView.findViewById(R.id.move);
            delect = itemView.findViewById(R.id.delect);
            front_layout = itemView.findViewById(R.id.front_layout);
        }

        /**
         * Runs on every bind, including for recycled holders, so each listener is replaced with
         * one that captures the current position. A row whose position differs from
         * focusedPosition is closed with animation, which collapses rows that were left open
         * before recycling.
         */
        public void bind(Content content, final int position) {

            /*
            按钮的打开,关闭,正常点击事件,选中模式监听
            文章title,期刊,年,卷,页
            */
            //1、打开
            front_layout.setOnClickListener(new ContentOpenClickListener(ContentAdapter.this, position));

            //2、关闭
            if (focusedPosition != position) swipeLayout.close(true);

            swipeLayout.setSwipeListener(new SwipeStateListener(ContentAdapter.this, position));

            //3、删除
            deleteLayout.setOnClickListener(new RemoveItemClickListener(ContentAdapter.this, this));

            //4、是否是指南
            if (content.getIs_inguide() == 1) {
                // Articles whose is_inguide is 1 offer the move back to all articles; any other
                // value offers the move into the guide.
                move.setText(mContext.getResources().getString(R.string.move_to_myjourcn));
                move.setOnClickListener(new MoveToAllClickListener(ContentAdapter.this, this, content));
            } else {
                move.setText(mContext.getResources().getString(R.string.move_to_mygui));
                move.setOnClickListener(new MoveToGuideClickListener(ContentAdapter.this, this, content));
            }

            //5、展示数据
            title.setText(content.getTitle());
            // Example: journal A, doc type B, year 2020, vol 3, issue 4 and pages 10 to 20 render
            // as "A  B2020,3(4)    10--20".
            journal_name.setText(content.getJournal_cn() + "  " + content.getDoc_type() + content.getYear() + "," + content.getVol() + "(" + content.getIssue() + ")" + "    " + content.getArt_start_page() + "--" + content.getArt_end_page());

            // Visibility depends only on whether the doc type equals "指南", not on is_inguide.
            // INVISIBLE keeps the button's space in the layout.
            if ("指南".equals(content.getDoc_type())) {
                move.setVisibility(View.VISIBLE);
            } else {
                move.setVisibility(View.INVISIBLE);
            }

            delect.setOnClickListener(new DeleteContentClickListener(ContentAdapter.this, this, content));

        }
    }

}
