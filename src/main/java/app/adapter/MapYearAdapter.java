/*
 * Shows the keys of a map from year to channels as a list of tappable year labels. refreshList
 * copies the keys into list in the map's iteration order. Both binding and
 * MapYearItemClickListener read years from list, so list must be rebuilt whenever map changes;
 * setMap does this and also refreshes the view. Tapping a row passes that year, not its position,
 * to yearListener.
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
import com.dramelor.sdk.entry.Channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Content: 年份适配器
 */
public class MapYearAdapter extends RecyclerView.Adapter<MapYearAdapter.MapYearViewHolder> {
    public Context mContext;
    /**
     * The default LinkedHashMap is replaced by whatever map the constructor receives, so the order
     * of years follows that map's iteration order.
     */
    public Map<Integer, List<Channel>> map = new LinkedHashMap<>();

    public List<Integer> list = new ArrayList<>();

    public OnMapYearSelectListener yearListener;

    public MapYearAdapter(Context context, Map<Integer, List<Channel>> map) {
        this.mContext = context;
        this.map = map;
        refreshList();
    }

    public void refreshList(){
        list.clear();
        // A null map leaves list empty, so getItemCount returns 0.
        if (map != null && map.entrySet() != null){
            for (Map.Entry<Integer, List<Channel>> entry : map.entrySet()) {
                list.add(entry.getKey());
            }
        }
    }

    public void setMap(Map<Integer, List<Channel>> map) {
        this.map = map;
        refreshList();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public MapYearViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_item_select_year, parent, false);
        return new MapYearViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MapYearViewHolder holder, int i) {
        int year = list.get(i);
        // Concatenating with an empty string turns the int into its decimal text; for example,
        // 2021 becomes "2021".
        holder.yearText.setText(year + "");
        holder.itemView.setOnClickListener(new MapYearItemClickListener(this, i));
    }

    public static class MapYearViewHolder extends RecyclerView.ViewHolder {
        public TextView yearText;

        public MapYearViewHolder(@NonNull View itemView) {
            super(itemView);
            yearText = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnMapYearSelectListener {
        void onSelect(int i);
    }

    public void setOnYearSelectListener(OnMapYearSelectListener listener) {
        this.yearListener = listener;
    }
}
