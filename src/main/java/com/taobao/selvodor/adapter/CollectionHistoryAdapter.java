/*
 * Shows a list of CollectionHistoryItemData rows, each with one text line and one time line, and
 * passes row taps to a single registered listener. ListAdapter compares each new list against the
 * old one through DIFF_CALLBACK, matching rows by id, so only rows that changed are rebound.
 * onBindViewHolder fills the row through ViewHolder.bindData and sets a click listener that looks
 * up the current position before calling onItemClicked. The static dispatchItemClick leads into
 * the same private method for callers that already have a position and an item.
 */
package com.taobao.selvodor.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.client.view.recyclerview.adapter.AHBaseAdapter;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.utils.TextHeightLight;
import com.taobao.selvodor.business.out.CollectionHistoryItemData;

import java.util.ArrayList;

public class CollectionHistoryAdapter extends ListAdapter<CollectionHistoryItemData, CollectionHistoryAdapter.ViewHolder> {

    /**
     * Read only when a tap happens, so replacing it affects the next tap. While it is null,
     * onItemClicked drops every tap.
     */
    private AHBaseAdapter.OnItemClickListener<CollectionHistoryItemData> onItemClickListener;
    private AHBaseAdapter.OnItemLongClickListener onItemLongClickListener;


    // DIFF_CALLBACK：定义如何判断列表项是否相同。
    // 通过实现 areItemsTheSame 和 areContentsTheSame 方法，ListAdapter 可以在数据更新时
    // 自动应用最小的变更到 UI 上，提高了更新效率。
    public static final DiffUtil.ItemCallback<CollectionHistoryItemData> DIFF_CALLBACK = new DiffUtil.ItemCallback<CollectionHistoryItemData>() {
        @Override
        // 判断是否为同一列表项
        public boolean areItemsTheSame(@NonNull CollectionHistoryItemData oldItem, @NonNull CollectionHistoryItemData newItem) {
            // Uses == on id, so two items with the same id count as the same row even if all their
            // other fields differ. areContentsTheSame then decides whether that row is rebound.
            return oldItem.id == newItem.id;
        }

        @Override
        // 判断相同项的内容是否有变化
        public boolean areContentsTheSame(@NonNull CollectionHistoryItemData oldItem, @NonNull CollectionHistoryItemData newItem) {
            // type and historyType are compared too, so a change to either one rebinds the row
            // even though bindData does not show them. The keyword is normalised first, so going
            // from a null keyword to "" is not treated as a change.
            return TextUtils.equals(oldItem.articleTitle, newItem.articleTitle)
                    && TextUtils.equals(oldItem.content, newItem.content)
                    && TextUtils.equals(oldItem.collectTime, newItem.collectTime)
                    && TextUtils.equals(oldItem.historyTime, newItem.historyTime)
                    && TextUtils.equals(oldItem.type, newItem.type)
                    && TextUtils.equals(oldItem.historyType, newItem.historyType)
                    && TextUtils.equals(!TextUtils.isEmpty(oldItem.keyword) ? oldItem.keyword : "", !TextUtils.isEmpty(newItem.keyword) ? newItem.keyword : "");
        }
    };

    // Entry point used by the shared click listener
    public static void dispatchItemClick(CollectionHistoryAdapter adapter, int position, CollectionHistoryItemData item, View view) {
        // The view is accepted but not passed on, because onItemClicked gives the listener only
        // the position and the item.
        adapter.onItemClicked(position, item, view);
    }

    public CollectionHistoryAdapter() {
        // ListAdapter uses this callback to diff each list handed to submitList.
        super(DIFF_CALLBACK);
    }

    private void onItemClicked(int position, CollectionHistoryItemData item, View view) {
        if (onItemClickListener != null) {
            // The listener's first argument is always null here, so a listener must not depend on
            // it.
            onItemClickListener.onItemClick(null, position, item);
        }
    }

    public void setOnItemClickListener(AHBaseAdapter.OnItemClickListener<CollectionHistoryItemData> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AHBaseAdapter.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @NonNull
    @Override
    public CollectionHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ah_aic_collection_search_item_layout, parent, false);
        return new CollectionHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionHistoryAdapter.ViewHolder holder, int position) {
        CollectionHistoryItemData data = getItem(position);
        holder.bindData(data, position);
        // A new listener replaces the old one on every bind. It reads the holder's current
        // position at click time, so a moved or recycled holder reports the item it shows now.
        holder.itemView.setOnClickListener(v-> {
            int currentPosition = holder.getAdapterPosition();
            // NO_POSITION means the holder is being removed or its position is not yet known after
            // an update, so the tap is ignored.
            if (currentPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The item is fetched again at the current position, so it always matches the position
            // that is reported.
            onItemClicked(currentPosition, getItem(currentPosition), v);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView searchTextTv;
        public TextView searchTimeTv;
        public View iconIv;

        public ViewHolder(View itemView) {
            super(itemView);
            searchTextTv = itemView.findViewById(R.id.ah_aic_search_text);
            searchTimeTv = itemView.findViewById(R.id.ah_aic_article_time);
            iconIv = itemView.findViewById(R.id.search_icon);
        }

        public void bindData(CollectionHistoryItemData data, int position) {
            // The text comes from articleTitle first, then content, then "". For example, an empty
            // title, content "abc" and keyword "b" show "abc" with "b" highlighted. The final ""
            // clears any text left over from the recycled holder's previous row.
            if (!TextUtils.isEmpty(data.articleTitle)) {
                if (TextUtils.isEmpty(data.keyword)) {
                    searchTextTv.setText(data.articleTitle);
                } else {
                    // The single keyword is wrapped in a list and highlighted in #FF5000, with the
                    // flags false and true.
                    ArrayList<String> keywords = new ArrayList<>();
                    keywords.add(data.keyword);
                    searchTextTv.setText(TextHeightLight.matcherSearchTitle(data.articleTitle, keywords, Color.parseColor("#FF5000"), false, true));
                }
            } else if (!TextUtils.isEmpty(data.content)) {
                if (TextUtils.isEmpty(data.keyword)) {
                    searchTextTv.setText(data.content);
                } else {
                    ArrayList<String> keywords = new ArrayList<>();
                    keywords.add(data.keyword);
                    searchTextTv.setText(TextHeightLight.matcherSearchTitle(data.content, keywords, Color.parseColor("#FF5000"), false, true));
                }
            } else {
                searchTextTv.setText("");
            }

            // collectTime is preferred over historyTime, the reverse of HistoryStudyAdapter.
            // Setting "" when both are empty stops a recycled row from showing an old time.
            if (!TextUtils.isEmpty(data.collectTime)) {
                searchTimeTv.setText(data.collectTime);
            } else if (!TextUtils.isEmpty(data.historyTime)) {
                searchTimeTv.setText(data.historyTime);
            } else {
                searchTimeTv.setText("");
            }
        }
    }
}
