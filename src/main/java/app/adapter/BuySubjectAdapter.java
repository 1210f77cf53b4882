/*
 * Shows Buy_Subject_Data entries as selectable chips and keeps the chosen ones in listselect.
 * BuySubjectClickListener edits listselect directly and then redraws all rows. onBindViewHolder
 * picks each chip's colours only from whether listselect contains the subject, so the display
 * follows that list. getListselect returns the same list object, so a caller's reference sees
 * later taps.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Buy_Subject_Data;

import java.util.ArrayList;
import java.util.List;

import common.util.DensityUtil;
import app.util.ContentUtils;

public class BuySubjectAdapter extends RecyclerView.Adapter<BuySubjectAdapter.BuySubjectViewHolder> {
    public Context mContext;
    public List<Buy_Subject_Data> list = new ArrayList<>();
    /**
     * Selected subjects. List.contains tests membership, so it depends on Buy_Subject_Data's
     * equals.
     */
    public List<Buy_Subject_Data> listselect = new ArrayList<>();
    public BuySubjectAdapter(Context context) {
        this.mContext = context;
    }
    public List<Buy_Subject_Data> getListselect(){
        return listselect;
    }

    @Override
    public void onBindViewHolder(@NonNull BuySubjectViewHolder holder, int position) {
        Buy_Subject_Data subject = list.get(position);
        holder.textView.setText(list.get(position).getSubjectname());
        // Selected chips get white text on zh_blue; the others get zh_6666 text on a fixed colour.
        // Both use a 15dp corner radius converted to pixels.
        if (listselect.contains(subject)) {
            holder.textView.setTextColor(Color.WHITE);
            holder.textView.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dpToPx(mContext,15.0F),mContext.getResources().getColor(R.color.zh_blue),true,0));
        } else {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.zh_6666));
            holder.textView.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dpToPx(mContext,15.0F),Color.parseColor("#F5F5F5"),true,0));
        }
        holder.textView.setOnClickListener(new BuySubjectClickListener(this,subject));
    }

    /**
     * Replaces the list reference without a refresh, so rows pick up the new selection at their
     * next bind.
     */
    public void setListselect(List<Buy_Subject_Data> listselect){
        this.listselect=listselect;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return list==null?0:list.size();
    }
    public void setList(List<Buy_Subject_Data> list){
        this.list=list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BuySubjectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the row does not take layout params from its XML root.
        View itemView = View.inflate(mContext, R.layout.zh_item_subject_text,null);
        BuySubjectViewHolder hodler = new BuySubjectViewHolder(itemView);
        return hodler;
    }

    public static class BuySubjectViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        /**
         * Keeps the single chip TextView found by tv_title.
         */
        public BuySubjectViewHolder(@NonNull View itemView) {
            super(itemView);
            textView=itemView.findViewById(R.id.tv_title);

        }
    }
}
