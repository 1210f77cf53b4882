/*
 * Shows a list of And_Or_Not_Bean items as single text rows in a RecyclerView and reports taps
 * back to a listener supplied by the caller. onBindViewHolder writes each bean's getFiledname()
 * into the row title and attaches an AndOrNotClickListener that keeps this adapter and the row
 * position. On a tap, that object reads onClickListener and list from this adapter, so both fields
 * are read when the tap happens, not when the row is bound. setList swaps the backing list and
 * redraws every row.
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
import com.dramelor.sdk.entry.And_Or_Not_Bean;

import java.util.ArrayList;
import java.util.List;

public class AndOrNotAdapter extends RecyclerView.Adapter<AndOrNotAdapter.AndOrNotViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, so passing null makes getItemCount
     * throw a NullPointerException.
     */
    public List<And_Or_Not_Bean> list = new ArrayList<>();
    public Context mContext;
    public OnAndOrNotClickListener onClickListener;
    public AndOrNotAdapter(Context mContext, List<And_Or_Not_Bean> list){
        this.mContext = mContext;
        this.list = list;
    }
    /**
     * This can be called before or after rows are bound, because each tap looks the listener up
     * again; while it is null, taps do nothing.
     */
    public void setClickListener(OnAndOrNotClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnAndOrNotClickListener {
        void onClick(int position, And_Or_Not_Bean bean);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 更新列表数据
     */
    public void setList(List<And_Or_Not_Bean> list) {
        // The list is kept by reference, not copied; notifyDataSetChanged rebinds every row so the
        // positions captured in click listeners match the new list.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AndOrNotViewHolder holder, int position) {
        And_Or_Not_Bean subject = list.get(position);
        holder.title.setText(subject.getFiledname());
        // Only the title TextView is clickable, not the whole row, and each bind replaces the
        // listener so a reused holder gets its new position.
        holder.title.setOnClickListener(new AndOrNotClickListener(this, position));
    }

    @NonNull
    @Override
    public AndOrNotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps the layout params declared in the
        // row layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_item_searchfiled, parent, false);
        AndOrNotViewHolder myViewHolder = new AndOrNotViewHolder(view);
        return myViewHolder;
    }

    public static class AndOrNotViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public AndOrNotViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
