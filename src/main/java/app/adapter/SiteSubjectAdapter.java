/*
 * Shows Site_Subject entries as selectable chips labelled by getYs_name and keeps the chosen ones
 * in listselect. SiteSubjectClickListener edits listselect directly and then redraws all rows.
 * Binding picks each chip's colours only from whether listselect contains the subject.
 * getListselect returns the same list object, so a caller's reference sees later taps.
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
import com.dramelor.sdk.entry.Site_Subject;

import java.util.ArrayList;
import java.util.List;

import common.util.DensityUtil;
import app.util.ContentUtils;

public class SiteSubjectAdapter extends RecyclerView.Adapter<SiteSubjectAdapter.SiteSubjectViewHolder> {
    public Context mContext;
    public List<Site_Subject> list = new ArrayList<>();
    /**
     * Selected subjects. List.contains tests membership, so it depends on Site_Subject's equals.
     */
    public List<Site_Subject> listselect = new ArrayList<>();
    public SiteSubjectAdapter(Context context) {
        this.mContext = context;
    }
    public List<Site_Subject> getListselect(){
        return listselect;
    }

    @Override
    public void onBindViewHolder(@NonNull SiteSubjectViewHolder holder, int position) {
        Site_Subject subject = list.get(position);
        holder.textView.setText(list.get(position).getYs_name());
        // Selected chips get white text on zh_blue; the others get zh_6666 text on a fixed colour.
        // Both use a 15dp corner radius converted to pixels.
        if (listselect.contains(subject)) {
            holder.textView.setTextColor(Color.WHITE);
            holder.textView.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dpToPx(mContext,15.0F),mContext.getResources().getColor(R.color.zh_blue),true,0));
        } else {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.zh_6666));
            holder.textView.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dpToPx(mContext,15.0F),Color.parseColor("#F5F5F5"),true,0));
        }
        holder.textView.setOnClickListener(new SiteSubjectClickListener(this,subject));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return list==null?0:list.size();
    }
    public void setList(List<Site_Subject> list){
        // Replaces the rows by reference but keeps listselect, so chips that are still selected
        // stay highlighted when their equals matches.
        this.list=list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SiteSubjectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the row does not take layout params from its XML root.
        View itemView = View.inflate(mContext, R.layout.zh_item_subject_text,null);
        SiteSubjectViewHolder hodler = new SiteSubjectViewHolder(itemView);
        return hodler;
    }

    public static class SiteSubjectViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public SiteSubjectViewHolder(@NonNull View itemView) {
            super(itemView);
            textView=itemView.findViewById(R.id.tv_title);

        }
    }
}
