/*
 * Shows study-history rows built from CollectionHistoryItemData, each with text, a time and an
 * optional remote icon, and passes taps to a single listener. ListAdapter diffs lists through
 * DIFF_CALLBACK, matching rows by id. bindData fills the views and also tags the row view with an
 * ItemViewTag that holds the position, the docId and the HISTORY_STUDY ordinal. The click listener
 * set in onBindViewHolder and the static dispatchItemClick both end in onItemClicked.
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
import com.briretec.llm.assistant.main.network.model.ArticleType;
import com.briretec.llm.assistant.main.search.ItemViewTag;
import com.briretec.llm.assistant.main.utils.TextHeightLight;
import com.taobao.selvodor.business.out.CollectionHistoryItemData;
import com.taobao.selvodor.view.widget.JKUrlImageView;

import java.util.ArrayList;

public class HistoryStudyAdapter extends ListAdapter<CollectionHistoryItemData, HistoryStudyAdapter.ViewHolder> {

    /**
     * While this is null, taps are dropped; it is read only when a tap happens.
     */
    private AHBaseAdapter.OnItemClickListener<CollectionHistoryItemData> onItemClickListener;
    private AHBaseAdapter.OnItemLongClickListener onItemLongClickListener;

    public static final DiffUtil.ItemCallback<CollectionHistoryItemData> DIFF_CALLBACK = new DiffUtil.ItemCallback<CollectionHistoryItemData>() {
        @Override
        public boolean areItemsTheSame(@NonNull CollectionHistoryItemData oldItem, @NonNull CollectionHistoryItemData newItem) {
            // Identity is id compared with ==, the same rule as CollectionHistoryAdapter, so rows
            // match across lists even if their content changes.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull CollectionHistoryItemData oldItem, @NonNull CollectionHistoryItemData newItem) {
            // Compares docType, canReadOriginPdf and icon but not type or historyType. A change
            // only to one of those two does not rebind the row. Keyword is compared with empty
            // and null treated as equal.
            return TextUtils.equals(oldItem.articleTitle, newItem.articleTitle)
                    && TextUtils.equals(oldItem.historyTime, newItem.historyTime)
                    && TextUtils.equals(oldItem.collectTime, newItem.collectTime)
                    && TextUtils.equals(oldItem.docType, newItem.docType)
                    && oldItem.canReadOriginPdf == newItem.canReadOriginPdf
                    && TextUtils.equals(oldItem.content, newItem.content)
                    && TextUtils.equals(oldItem.icon, newItem.icon)
                    && TextUtils.equals(!TextUtils.isEmpty(oldItem.keyword) ? oldItem.keyword : "", !TextUtils.isEmpty(newItem.keyword) ? newItem.keyword : "");
        }
    };

    // Entry point used by the shared click listener
    public static void dispatchItemClick(HistoryStudyAdapter adapter, int position, CollectionHistoryItemData item, View view) {
        // Lets outside code send a click with an explicit position and item; the view is not
        // passed on to the listener.
        adapter.onItemClicked(position, item, view);
    }

    public HistoryStudyAdapter() {
        // ListAdapter uses DIFF_CALLBACK for every list handed to submitList.
        super(DIFF_CALLBACK);
    }

    private void onItemClicked(int position, CollectionHistoryItemData item, View view) {
        if (onItemClickListener != null) {
            // The listener always gets null as its first argument and receives only the position
            // and the item.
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
    public HistoryStudyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This layout has different view ids from the collection row, and the row is inflated
        // unattached so RecyclerView can add it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ah_aic_history_search_item_layout, parent, false);
        return new HistoryStudyAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryStudyAdapter.ViewHolder holder, int position) {
        CollectionHistoryItemData data = getItem(position);
        holder.bindData(data, position);
        // Replaced on every bind, capturing this bind's data; the position is read at click time.
        holder.itemView.setOnClickListener(v-> {
            int currentPosition = holder.getAdapterPosition();
            // A holder with no current position, for example one being removed, ignores the tap.
            if (currentPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is current but the item is the one captured at bind time. If a row
            // moves without being rebound, it keeps the same id, so the reported item is still
            // that row's data.
            onItemClicked(currentPosition, data, v);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView historyTextTv;
        public TextView historyTimeTv;
        private JKUrlImageView historyIconImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            historyTextTv = itemView.findViewById(R.id.ah_aic_history_text);
            historyTimeTv = itemView.findViewById(R.id.ah_aic_article_time);
            historyIconImg = itemView.findViewById(R.id.history_icon);
        }

        public void bindData(CollectionHistoryItemData data, int position) {
            // The tag stores the position from this bind. It is not updated if the row later moves
            // without being rebound, so the tag can hold an older position than the adapter does.
            itemView.setTag(new ItemViewTag(position, data.docId, ArticleType.HISTORY_STUDY.ordinal(), null));

            // The text comes from articleTitle, then content, then "". When the keyword is
            // non-empty, it is highlighted in #FF5000 within whichever text is used.
            if (!TextUtils.isEmpty(data.articleTitle)) {
                if (TextUtils.isEmpty(data.keyword)) {
                    historyTextTv.setText(data.articleTitle);
                } else {
                    ArrayList<String> keywords = new ArrayList<>();
                    keywords.add(data.keyword);
                    historyTextTv.setText(TextHeightLight.matcherSearchTitle(data.articleTitle, keywords, Color.parseColor("#FF5000"), false, true));
                }
            } else if (!TextUtils.isEmpty(data.content)) {
                if (TextUtils.isEmpty(data.keyword)) {
                    historyTextTv.setText(data.content);
                } else {
                    ArrayList<String> keywords = new ArrayList<>();
                    keywords.add(data.keyword);
                    historyTextTv.setText(TextHeightLight.matcherSearchTitle(data.content, keywords, Color.parseColor("#FF5000"), false, true));
                }
            } else {
                historyTextTv.setText("");
            }

            // historyTime is preferred over collectTime, the opposite order from
            // CollectionHistoryAdapter. The "" case clears text left on a recycled row.
            if (!TextUtils.isEmpty(data.historyTime)) {
                historyTimeTv.setText(data.historyTime);
            } else if (!TextUtils.isEmpty(data.collectTime)) {
                historyTimeTv.setText(data.collectTime);
            } else {
                historyTimeTv.setText("");
            }

            // Visibility is set in both branches so a recycled row never keeps the previous row's
            // icon. An empty icon hides the view with GONE, so it takes up no space. Because icon
            // is also in areContentsTheSame, a new URL causes a rebind.
            if (TextUtils.isEmpty(data.icon)) {
                historyIconImg.setVisibility(View.GONE);
            } else {
                historyIconImg.setVisibility(View.VISIBLE);
                historyIconImg.setRawImageUrl(data.icon);
            }
        }

    }
}
