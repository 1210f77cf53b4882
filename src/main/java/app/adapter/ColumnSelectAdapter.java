/*
 * Shows series names as plain padded text rows and keeps one selected row as a position in index,
 * with -1 meaning none. setData replaces the list and works out index from a series code.
 * onBindViewHolder colours each row by comparing its position with index, and gives the row a
 * PositionClickListener that carries the adapter and that position. getIndex and getSelectIndex
 * read the choice back. The choice is a position, so it only has meaning for the list passed to
 * setData last.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.entry.Series;
import com.dramelor.sdk.view.Zh_subject_Seies_Time_View;

import java.util.ArrayList;
import java.util.List;

/**
 * The series picker's rows: one series can be chosen; touching it again clears the choice
 * (index -1).
 */
public class ColumnSelectAdapter extends RecyclerView.Adapter<ColumnSelectAdapter.Holder> {
    public Context mContext;
    public Zh_subject_Seies_Time_View.IsRememberLastSearchCriteria remember;
    public List<Series> list = new ArrayList<>();
    /**
     * Always a position in list or -1; setData resets it before searching, so a code missing from
     * the new list leaves nothing selected.
     */
    public int index = -1;

    public ColumnSelectAdapter(Context context, Zh_subject_Seies_Time_View.IsRememberLastSearchCriteria remember) {
        this.mContext = context;
        this.remember = remember;
    }

    /** Shows the series and selects the one whose code is selectedCode (-1: none). */
    public void setData(List<Series> list, int selectedCode) {
        // A null list becomes an empty one, so getItemCount and the loop below never see null.
        this.list = list == null ? new ArrayList<Series>() : list;
        index = -1;
        // The loop does not stop at the first match, so the last series with that code wins: codes
        // [3, 5, 3] with selectedCode 3 give index 2.
        for (int i = 0; i < this.list.size(); i++) {
            if (this.list.get(i).getCode() == selectedCode) {
                index = i;
            }
        }
        notifyDataSetChanged();
    }

    public int getIndex() {
        return index;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Twelve density-independent pixels turned into pixels, for example 24 px on a screen of
        // density 2.0; the cast drops any fraction.
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        return new Holder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        holder.textView.setText(list.get(position).getName());
        // Only the row whose position equals index gets the highlight colour; every other row gets
        // the plain colour, so a rebind after index changes repaints both the old and the new row.
        holder.textView.setTextColor(position == index ? Color.parseColor("#2B7BE5") : Color.parseColor("#333333"));
        // A new listener is made on every bind so that a recycled view reports the position it now
        // shows, not the one it showed before.
        holder.textView.setOnClickListener(new PositionClickListener(this, position));
    }

    public static int getSelectIndex(ColumnSelectAdapter adapter) {
        return adapter.index;
    }

    /**
     * Changes only the field; rows show the new choice once the adapter is next notified and
     * rebinds them.
     */
    public static void setSelectIndex(ColumnSelectAdapter adapter, int index) {
        adapter.index = index;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public Holder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
