/*
 * Lists sort-order options (SearchFiled) and tracks one selected row in index, where -1 means
 * none. When the supplied IsRememberLastSearchCriteria asks to remember the order, the constructor
 * restores the selection by matching each option's field code against the "search_order" value in
 * PrefsStore. SearchOrderClickListener writes that value back when the user selects or clears an
 * option. Binding colours the selected row blue and the others in the default text colour. Each
 * tap toggles or moves the selection through the static getIndex and setIndex accessors and then
 * redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.PrefsStore;
import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.SearchFiled;
import com.dramelor.sdk.view.Zh_subject_Seies_Time_View;

import java.util.ArrayList;
import java.util.List;

public class SearchOrderAdapter extends RecyclerView.Adapter<SearchOrderAdapter.SearchOrderViewHolder> {
    public List<SearchFiled> list = new ArrayList<>();
    public Context mContext;
    public OnSearchOrderClickListener onClickListener;
    /**
     * Any value outside 0 to size-1, including -1, highlights no row.
     */
    public int index=-1;//记录选中项的位置
    public Zh_subject_Seies_Time_View.IsRememberLastSearchCriteria isRememberLastSearchCriteria;

    public SearchOrderAdapter(Context mContext, List<SearchFiled> list, Zh_subject_Seies_Time_View.IsRememberLastSearchCriteria isRememberLastSearchCriteria){
        this.mContext = mContext;
        this.list = list;
        this.isRememberLastSearchCriteria=isRememberLastSearchCriteria;
        // A null criteria object, or one that returns false, skips restoring, and index stays at
        // -1.
        if(isRememberLastSearchCriteria!=null&&isRememberLastSearchCriteria.isRememberLastSearchCriteriaOrder()){
            // Reads the code saved by SearchOrderClickListener. The loop has no break, so if
            // several options share the code the last one is selected; no match leaves index at
            // -1.
            String fieldcode=PrefsStore.getInstance().getUserStringOrDefault("search_order","");
            for(int i=0;i<list.size();i++){
                if(list.get(i).getFiledcode().equals(fieldcode)){
                    index=i;
                }
            }
        }
    }
    public void setClickListener(OnSearchOrderClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnSearchOrderClickListener {
        void onClick(int position, SearchFiled bean);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static int getIndex(SearchOrderAdapter adapter){
        return adapter.index;
    }
    /**
     * Returns the value just stored, so a caller can assign and read it in one step.
     */
    public static int setIndex(SearchOrderAdapter adapter,int index){
        adapter.index=index;
        return adapter.index;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchOrderViewHolder holder, int position) {
        SearchFiled subject = list.get(position);
        holder.title.setText(subject.getFiledname());
        Drawable drawable_top = mContext.getResources().getDrawable(R.drawable.zh_up_down);
        // 设置图标位置及大小
        drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
        // All compound drawables are cleared, so a reused row never keeps an icon from an earlier
        // bind.
        holder.title.setCompoundDrawables(null, null,null, null);

        Drawable drawable_selected = mContext.getResources().getDrawable(R.drawable.zh_advancesearch_zhishiqi);
        drawable_selected.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
        // The marker view is INVISIBLE in both branches, so only the text colour shows which row
        // is chosen.
        if(position==index){
            holder.title.setTextColor(mContext.getResources().getColor(R.color.zh_blue));
            holder.selected.setVisibility(View.INVISIBLE);
        }else{
            holder.title.setTextColor(mContext.getResources().getColor(R.color.textcolor));
            holder.selected.setVisibility(View.INVISIBLE);
        }
        // The option itself is passed in so the listener can save its field code without looking
        // it up again.
        holder.itemView.setOnClickListener(new SearchOrderClickListener(this, position, subject));
    }

    @NonNull
    @Override
    public SearchOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false keeps the row layout's params from parent and leaves adding the row
        // to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_item_searchorder, parent, false);
        SearchOrderAdapter.SearchOrderViewHolder myViewHolder = new SearchOrderAdapter.SearchOrderViewHolder(view);
        return myViewHolder;
    }
    public static class SearchOrderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View selected;
        public SearchOrderViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            selected = itemView.findViewById(R.id.selected);
        }
    }
}
