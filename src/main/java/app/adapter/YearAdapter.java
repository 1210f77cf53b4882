/*
 * Lists the outer keys of a map, from year to a second map of integer keys to channels, as
 * tappable year labels. refreshYears copies those keys into list in the map's iteration order.
 * Both binding and YearItemClickListener read from list. No setter here rebuilds list, so after
 * changing map a caller has to call refreshYears and then notify the adapter.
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

/*
@see app.adapter.YearAdapter
yearListener-实现接口OnYearSelectListener,回调选择的年数
*/
public class YearAdapter extends RecyclerView.Adapter<YearAdapter.YearViewHolder> {
    public Context mContext;
    public LinkedHashMap<Integer, Map<Integer, List<Channel>>> map = new LinkedHashMap<>();
    public List<Integer> list = new ArrayList<>();

    public OnYearSelectListener yearListener;

    public YearAdapter(Context context, LinkedHashMap<Integer, Map<Integer, List<Channel>>> map) {
        this.mContext = context;
        this.map = map;
        refreshYears();
    }

    public void refreshYears() {
        list.clear();
        // map must not be null here. There is no null check as in MapYearAdapter.refreshList, so a
        // null map throws NullPointerException from the constructor.
        for (Map.Entry<Integer, Map<Integer, List<Channel>>> entry : map.entrySet()) {
            list.add(entry.getKey());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull YearViewHolder yearViewHolder, int i) {

        // The year key is shown as decimal text; for example, key 2019 displays as "2019".
        yearViewHolder.yearText.setText(list.get(i) + "");

        yearViewHolder.itemView.setOnClickListener(new YearItemClickListener(this, i));
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public YearViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_item_select_year, parent, false);
        return new YearViewHolder(view);
    }

    public static class YearViewHolder extends RecyclerView.ViewHolder {
        public TextView yearText;

        public YearViewHolder(@NonNull View itemView) {
            super(itemView);
            yearText = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnYearSelectListener {
        void onSelect(int i);
    }

    public void setOnYearSelectListener(OnYearSelectListener listener) {
        this.yearListener = listener;
    }
}
