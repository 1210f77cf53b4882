/*
 * Shows SearchFiled options as single text rows and reports taps to a listener supplied by the
 * caller. onBindViewHolder writes each field's getFiledname() into the row title and attaches a
 * SearchFiledClickListener holding this adapter and the position. That object reads
 * onClickListener and list from here when tapped. setList replaces the data and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.SearchFiled;

import java.util.ArrayList;
import java.util.List;

public class SearchFiledAdapter extends RecyclerView.Adapter<SearchFiledAdapter.SearchFiledViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, so a null argument makes
     * getItemCount throw.
     */
    public List<SearchFiled> list = new ArrayList<>();
    public Context mContext;
    public OnSearchFiledClickListener onClickListener;
    public SearchFiledAdapter(Context mContext, List<SearchFiled> list){
        this.mContext = mContext;
        this.list = list;
    }
    /**
     * The listener is read on each tap, so it may be set before or after binding; while it is
     * null, taps are ignored.
     */
    public void setClickListener(OnSearchFiledClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnSearchFiledClickListener {
        void onClick(int position, SearchFiled bean);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 更新列表数据
     */
    public void setList(List<SearchFiled> list) {
        // The list is kept by reference, not copied; redrawing every row refreshes the positions
        // stored in click listeners.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchFiledViewHolder holder, int position) {
        SearchFiled subject = list.get(position);
        holder.title.setText(subject.getFiledname());
        // Only the title view is clickable, and each bind replaces the listener so a reused holder
        // gets its new position.
        holder.title.setOnClickListener(new SearchFiledClickListener(this, position));
    }

    @NonNull
    @Override
    public SearchFiledViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add the row itself while keeping the layout params
        // from parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_item_searchfiled, parent, false);
        SearchFiledAdapter.SearchFiledViewHolder myViewHolder = new SearchFiledAdapter.SearchFiledViewHolder(view);
        return myViewHolder;
    }

    public static class SearchFiledViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public SearchFiledViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
