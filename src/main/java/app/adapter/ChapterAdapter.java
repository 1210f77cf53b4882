/*
 * Shows a table of contents of Chapters, using each chapter's level string as the view type.
 * Levels "1" and "2" get their own layouts, and any other number gets the third-level layout.
 * Every row gets a ChapterClickListener that passes the row view and position to the listener set
 * through setClickListener. The static getClickListener accessor is how that class reaches the
 * field.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Chapters;

import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Chapters> list;
    public Context mContext;
    public ChapterItemClickListener clickListener;

    public ChapterAdapter(List<Chapters> chapters, Context context){
        this.list=chapters;
        this.mContext=context;
    }

    /**
     * Static accessor used by ChapterClickListener; it returns null until setClickListener has
     * run.
     */
    public static ChapterItemClickListener getClickListener(ChapterAdapter adapter){
        return adapter.clickListener;
    }

    public interface ChapterItemClickListener{
        void onItemClick(View view,int position);
    }

    public void setClickListener(ChapterItemClickListener listener){
        this.clickListener=listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getLevel must be a decimal integer string: "2" gives type 2, and "3" gives type 3 and
        // the third-level layout. A null or non-numeric level throws NumberFormatException.
        return Integer.parseInt(list.get(position).getLevel());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Chapters chapters = list.get(position);
        // These checks are separate ifs, but a holder has only one class, so at most one runs; all
        // three set the same title text.
        if(holder instanceof LevelOneViewHolder){
            LevelOneViewHolder myViewHolder=(LevelOneViewHolder)holder;
            myViewHolder.tv_title.setText(chapters.getTitle());
        }
        if(holder instanceof LevelTwoViewHolder){
            LevelTwoViewHolder myViewHolder=(LevelTwoViewHolder)holder;
            myViewHolder.tv_title.setText(chapters.getTitle());
        }
        if(holder instanceof LevelThreeViewHolder){
            LevelThreeViewHolder myViewHolder=(LevelThreeViewHolder)holder;
            myViewHolder.tv_title.setText(chapters.getTitle());
        }

        // The listener covers the whole row and is replaced on every bind, so a reused holder
        // always carries its current position.
        holder.itemView.setOnClickListener(new ChapterClickListener(this,position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==1){
            View view = View.inflate(mContext, R.layout.zh_item_titlewindow, null);
            LevelOneViewHolder myViewHolder=new LevelOneViewHolder(view);
            return myViewHolder;
        }else if(viewType==2){
            View view = View.inflate(mContext, R.layout.zh_item_titlewindow1, null);
            LevelTwoViewHolder myViewHolder=new LevelTwoViewHolder(view);
            return myViewHolder;
        }
        // Reached for every level other than 1 and 2, including 0 and negative numbers.
        View view = View.inflate(mContext, R.layout.zh_item_titlewindow2, null);
        LevelThreeViewHolder myViewHolder=new LevelThreeViewHolder(view);
        return myViewHolder;
    }
    public static class LevelOneViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_title;
        public LevelOneViewHolder(@NonNull View view) {
            super(view);
            tv_title=view.findViewById(R.id.tv_title);
        }
    }
    public static class LevelTwoViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_title;
        public LevelTwoViewHolder(@NonNull View view) {
            super(view);
            tv_title=view.findViewById(R.id.tv_title);
        }
    }
    public static class LevelThreeViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_title;
        public LevelThreeViewHolder(@NonNull View view) {
            super(view);
            tv_title=view.findViewById(R.id.tv_title);
        }
    }
}
