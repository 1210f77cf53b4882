/*
 * Lists PptHistoryItemData tasks, each as a title line with the search keyword highlighted and a
 * modification time, and passes taps to a single listener. ListAdapter diffs lists through
 * DIFF_CALLBACK, matching rows by their taskId string. Rows reuse the collection layout and its
 * view ids. Taps from the listener set during binding and calls to dispatchItemClick both end in
 * onItemClicked.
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
import com.taobao.selvodor.business.out.PptHistoryItemData;

import java.util.ArrayList;

public class PptHistoryAdapter extends ListAdapter<PptHistoryItemData, PptHistoryAdapter.ViewHolder> {

    /**
     * While this is null, onItemClicked drops every tap.
     */
    private AHBaseAdapter.OnItemClickListener<PptHistoryItemData> onItemClickListener;

    public static final DiffUtil.ItemCallback<PptHistoryItemData> DIFF_CALLBACK = new DiffUtil.ItemCallback<PptHistoryItemData>() {
        @Override
        public boolean areItemsTheSame(@NonNull PptHistoryItemData oldItem, @NonNull PptHistoryItemData newItem) {
            // TextUtils.equals treats two null taskIds as equal, so items whose taskIds are both
            // null are matched as the same row.
            return TextUtils.equals(oldItem.taskId, newItem.taskId);
        }

        @Override
        public boolean areContentsTheSame(@NonNull PptHistoryItemData oldItem, @NonNull PptHistoryItemData newItem) {
            // Compares every field that bindData shows: title, input, gmtModified and the keyword.
            // A null keyword and "" are treated as the same.
            return TextUtils.equals(oldItem.taskTitle, newItem.taskTitle) && TextUtils.equals(oldItem.input, newItem.input)
                    && TextUtils.equals(oldItem.gmtModified, newItem.gmtModified)
                    && TextUtils.equals(!TextUtils.isEmpty(oldItem.keyword) ? oldItem.keyword : "", !TextUtils.isEmpty(newItem.keyword) ? newItem.keyword : "");
        }
    };

    // Entry point used by the shared click listener
    public static void dispatchItemClick(PptHistoryAdapter adapter, int position, PptHistoryItemData item, View view) {
        // The view is accepted but not given to the listener.
        adapter.onItemClicked(position, item, view);
    }

    public PptHistoryAdapter() {
        super(DIFF_CALLBACK);
    }

    private void onItemClicked(int position, PptHistoryItemData item, View view) {
        if(onItemClickListener != null) {
            // The first argument is always null; only the position and the item reach the
            // listener.
            onItemClickListener.onItemClick(null, position, item);
        }
    }

    public void setOnItemClickListener(AHBaseAdapter.OnItemClickListener<PptHistoryItemData> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same layout as CollectionHistoryAdapter, which is why the ViewHolder looks up
        // the same view ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ah_aic_collection_search_item_layout, parent, false);
        return new PptHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PptHistoryAdapter.ViewHolder holder, int position) {
        PptHistoryItemData data = getItem(position);
        holder.bindData(data);
        // Replaced on every bind, reading the holder's current position and item at click time.
        holder.itemView.setOnClickListener(v-> {
            int currentPosition = holder.getAdapterPosition();
            // While the holder has no position, such as during removal, the tap is ignored.
            if (currentPosition != RecyclerView.NO_POSITION) {
                // Getting the item again at the current position keeps the item and the position
                // in agreement.
                onItemClicked(currentPosition, getItem(currentPosition), v);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTv;
        public TextView timeTv;
        public View iconIv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.ah_aic_search_text);
            timeTv = itemView.findViewById(R.id.ah_aic_article_time);
            iconIv = itemView.findViewById(R.id.search_icon);
        }

        public void bindData(PptHistoryItemData data) {
            // The title falls back from taskTitle to input to "". For example, a null taskTitle
            // and input "slides" gives "slides".
            String title = "";
            if (!TextUtils.isEmpty(data.taskTitle)) {
                title = data.taskTitle;
            } else if (!TextUtils.isEmpty(data.input)) {
                title = data.input;
            }

            // Highlighting runs only when both the title and the keyword are non-empty. Here the
            // flags are true and true, while the collection adapters pass false and true.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(data.keyword)) {
                ArrayList<String> keywords = new ArrayList<>();
                keywords.add(data.keyword);
                titleTv.setText(TextHeightLight.matcherSearchTitle(title, keywords, Color.parseColor("#FF5000"), true, true));
            } else {
                titleTv.setText(title);
            }

            // Defaults to "" so a recycled row shows no time when gmtModified is null or empty.
            String time = "";
            if (!TextUtils.isEmpty(data.gmtModified)) {
                time = data.gmtModified;
            }
            timeTv.setText(time);
        }
    }
}
