/*
 * Shows a mixed history list in a RecyclerView, where each AuthorBean's item type picks both the
 * row layout and the holder class. onCreateViewHolder maps types 0, 1 and 2 to title, highlighted
 * item and deletable rows, and any other type to a plain text row. onBindViewHolder then fills in
 * the title and attaches the click listener that belongs to that holder kind. Text-row clicks
 * reach the owner through the listener set with setOnClickItemListener, and setList swaps the
 * whole data set and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Author;
import com.dramelor.sdk.entry.AuthorBean;

import java.util.List;

import common.util.DensityUtil;
import app.util.ContentUtils;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context mContext;
    public List<AuthorBean> list;

    public void setOnClickItemListener(OnItemClickListener onClickDeleteListener) {
        this.onClickItemListener = onClickDeleteListener;
    }

    /**
     * Receives the bound position when a text row is clicked, after HistoryItemClickListener has
     * done its database step; it may be null, in which case the click does only that step.
     */
    public HistoryAdapter.OnItemClickListener onClickItemListener;

    /**
     * Only the context and the list are kept. The list is read directly by getItemCount and the
     * click listeners, so it has to be non-null before the adapter is attached.
     */
    public HistoryAdapter(Author author, Context mContext, List<AuthorBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own item type becomes the view type, so anything outside 0 to 2 falls through
        // to the text layout in onCreateViewHolder.
        return ((AuthorBean) this.list.get(position)).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AuthorBean bean = (AuthorBean) this.list.get(position);

        // The holder class, not the bean, decides how a row is bound; both come from the same item
        // type through onCreateViewHolder.
        if (holder instanceof HistoryTitleViewHolder) {
            HistoryTitleViewHolder titleHolder = (HistoryTitleViewHolder) holder;
            titleHolder.tv_title.setText(bean.getItemTitle());
        } else if (holder instanceof HistoryItemViewHolder) {
            HistoryItemViewHolder itemHolder = (HistoryItemViewHolder) holder;
            TextView titleView = itemHolder.tv_title;
            // Item rows get a rounded background, built anew on every bind from 16 dp converted to
            // pixels and the zh_blue colour.
            titleView.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dp2px(mContext, 16.0F), mContext.getResources().getColor(R.color.zh_blue), true, 1));
            itemHolder.tv_title.setText(bean.getItemTitle());
            // Listeners capture the position at bind time. setList rebinds every row, so these
            // positions stay in step with the list as long as it is changed through that method.
            itemHolder.tv_title.setOnClickListener(new HistoryTitleClickListener(this, position));
        } else if (holder instanceof HistoryDeleteViewHolder) {
            HistoryDeleteViewHolder deleteHolder = (HistoryDeleteViewHolder) holder;
            deleteHolder.tv_title.setText(bean.getItemTitle());
            deleteHolder.tv_title.setOnClickListener(new HistoryDeleteTitleClickListener(this, position));
            // The delete control is given the bean itself rather than its position.
            deleteHolder.delect.setOnClickListener(new HistoryDeleteClickListener(this, bean));
        } else {
            if (holder instanceof HistoryTextViewHolder) {
                HistoryTextViewHolder textHolder = (HistoryTextViewHolder) holder;
                textHolder.tv_title.setText(bean.getItemTitle());
                textHolder.tv_title.setOnClickListener(new HistoryItemClickListener(this, position));
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        Object holder = null;
        View view;
        // Views are inflated with no parent, so the root layout params from the row XML are not
        // applied.
        if (viewType == 0) {
            view = View.inflate(this.mContext, R.layout.zh_item_history0, null);
            holder = new HistoryTitleViewHolder(view);
        } else if (viewType == 1) {
            view = View.inflate(this.mContext, R.layout.zh_item_history1, null);
            holder = new HistoryItemViewHolder(view);
        } else if (viewType == 2) {
            view = View.inflate(this.mContext, R.layout.zh_item_history2, null);
            holder = new HistoryDeleteViewHolder(view);
        } else {
            view = View.inflate(this.mContext, R.layout.zh_item_history3, null);
            holder = new HistoryTextViewHolder(view);
        }

        return (RecyclerView.ViewHolder) holder;
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds every row.
     */
    public void setList(List<AuthorBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onClickItem(int position);
    }

    public static class HistoryTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_title;

        public HistoryTitleViewHolder(@NonNull View view) {
            super(view);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    public static class HistoryDeleteViewHolder extends RecyclerView.ViewHolder {

        public View delect;
        public TextView tv_title;

        public HistoryDeleteViewHolder(@NonNull View view) {
            super(view);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
            this.delect = view.findViewById(R.id.history_delect);
        }
    }

    public static class HistoryItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_title;

        public HistoryItemViewHolder(@NonNull View view) {
            super(view);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    public static class HistoryTextViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_title;

        public HistoryTextViewHolder(@NonNull View view) {
            super(view);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
