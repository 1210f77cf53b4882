/*
 * Shows every DbFrom in list except the current choice, dbFrom, as tappable titles. The
 * constructor builds filteredList from list and dbFrom, and counting and binding read only
 * filteredList. DbFromClickListener changes dbFrom, reports the choice through
 * DbFromSelectListener, then calls refreshList so the list is filtered again before the redraw.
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
import com.dramelor.sdk.entry.DbFrom;

import java.util.ArrayList;
import java.util.List;

public class DbFromAdapter extends RecyclerView.Adapter<DbFromAdapter.DbFromViewHolder>{
    public Context mContext;
    public List<DbFrom> list = new ArrayList<>();
    /**
     * Current choice; initView calls getTitle on it, so it must be non-null before construction.
     */
    public DbFrom dbFrom;
    public DbFromSelectListener selectListener;
    /**
     * initView rebuilds this list in place, and row positions index this list, not list.
     */
    public List<DbFrom> filteredList = new ArrayList<>();
    public DbFromAdapter(Context context, List<DbFrom> list, DbFrom dbFrom) {
        this.mContext = context;
        this.list = list;
        this.dbFrom = dbFrom;
        initView();
    }
    /**
     * Static hook that DbFromClickListener uses to rerun the filter after dbFrom changes.
     */
    public static void refreshList(DbFromAdapter dbFromAdapter) {
        dbFromAdapter.initView();
    }

    @Override
    public int getItemCount() {
        return filteredList==null?0:filteredList.size();
    }
    // Keeps every entry except the currently selected one
    public final void  initView(){
        // Cleared first so that repeated calls rebuild the list rather than append to it.
        filteredList.clear();
        for (int i = 0; i < list.size(); i++) {
            // Matching is by title string, so every entry sharing dbFrom's title is left out;
            // titles A, B, A with choice A leave only B.
            if (list.get(i).getTitle().equals(dbFrom.getTitle())){
                continue;
            }
            filteredList.add(list.get(i));
        }
    }
    public void setSelectListener(DbFromSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @NonNull
    @Override
    public DbFromViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.zh_item_dbfrom, viewGroup, false);

        DbFromViewHolder hodler = new DbFromViewHolder(itemView);
        return hodler;
    }

    @Override
    public void onBindViewHolder(@NonNull DbFromViewHolder holder, int i) {
        holder.titleView.setText(filteredList.get(i).getTitle());
        // The listener stores the bind-time index into filteredList.
        holder.titleView.setOnClickListener(new DbFromClickListener(this,i));
    }

    public static class DbFromViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public DbFromViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.tv_title);

        }
    }
    /**
     * Receives the entry the user tapped, called before the list is filtered again.
     */
    public  interface DbFromSelectListener{
        public void onSelect(DbFrom dbFrom);
    }
}
