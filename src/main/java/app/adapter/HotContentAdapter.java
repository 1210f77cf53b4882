/*
 * Lists Content items as rows showing a title and a one-line citation built from journal, year,
 * volume, issue and page range, using the zh_item_hotcontent layout. Tapping a row hands its
 * Content to HotContentClickListener, and setList swaps the backing list and refreshes every row.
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
import com.dramelor.sdk.entry.Content;

import java.util.ArrayList;
import java.util.List;

public class HotContentAdapter extends RecyclerView.Adapter<HotContentAdapter.HotContentViewHolder> {
    /**
     * The constructor replaces this initial empty list with its argument.
     */
    public List<Content> list = new ArrayList();
    public Context mContext;

    public HotContentAdapter(Context mContext, List<Content> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public void onBindViewHolder(@NonNull HotContentViewHolder holder, int position) {
        holder.titleView.setText(((Content) this.list.get(position)).getTitle());
        Content content = (Content) this.list.get(position);
        // Uses the same citation format as HomeAdapter's content rows; for example, year 2020,
        // volume 5, issue 3 and pages 10 to 20 give 《X》   2020,5(3)    10--20.
        StringBuffer buffer = (new StringBuffer("《")).append(content.getJournal_cn()).append("》   ").append(content.getYear() + "," + content.getVol() + "(" + content.getIssue() + ")    " + content.getArt_start_page() + "--" + content.getArt_end_page());
        holder.siteTimeView.setText(buffer.toString());
        // A new listener is created on each bind and carries the Content rather than the position,
        // so it stays correct when rows are rebound.
        holder.itemView.setOnClickListener(new HotContentClickListener(this, content));
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public void setList(List<Content> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    @NonNull
    public HotContentViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.zh_item_hotcontent, group, false);
        return new HotContentAdapter.HotContentViewHolder(view);
    }

    public static class HotContentViewHolder extends RecyclerView.ViewHolder {

        public TextView siteTimeView;
        public TextView titleView;

        public HotContentViewHolder(@NonNull View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.siteTimeView = (TextView) view.findViewById(R.id.tv_site_time);
        }
    }
}
