/*
 * Binds Content records to zh_item_columu_content rows. Each row shows a title, authors, a
 * citation line and read, download and like counts, and the like icon is picked from getIsZan.
 * setList replaces the rows and redraws everything. Each bind attaches a new ContentClickListener2
 * that opens that row's Content.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import app.util.ContentUtils;

public class ContentAdapter2 extends RecyclerView.Adapter<ContentAdapter2.ContentViewHolder> {
    public Context mContext;
    public List<Content> list = new ArrayList<>();

    public ContentAdapter2(Context context, List<Content> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
        Content content = list.get(position);
        // The title is passed straight through, while the counts below map empty values to an
        // empty string.
        holder.tv_title.setText(content.getTitle());
        holder.authorView.setText(ContentUtils.buildAuthorString(content));
        holder.tv_readnum.setText(TextUtils.isEmpty(content.getRead_num())?"":content.getRead_num());
        holder.tv_downnum.setText(TextUtils.isEmpty(content.getDownload_num())?"":content.getDownload_num());
        holder.tv_zannum.setText(TextUtils.isEmpty(content.getSupport_num())?"":content.getSupport_num());
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.zh_zan_num);
        Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.zh_zaned_num);
        // Both icons get their minimum size as bounds for setCompoundDrawables. A null or zero
        // getIsZan picks zh_zan_num; anything else picks zh_zaned_num.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                drawable1.getMinimumHeight());
        holder.tv_zannum.setCompoundDrawables(content.getIsZan() == null || content.getIsZan() == 0?drawable:drawable1,
                null, null, null);
        // A new listener per bind, so a recycled row opens the Content it now shows.
        holder.itemView.setOnClickListener(new ContentClickListener2(this,content));
        // The last row's divider is made INVISIBLE, which keeps its space. Every other row sets it
        // back to VISIBLE because a recycled view may still carry the hidden state.
        if (position==list.size()-1){
            holder.bottom_line.setVisibility(View.INVISIBLE);
        }else {
            holder.bottom_line.setVisibility(View.VISIBLE);
        }
        StringBuffer buffer = new StringBuffer();
        // Year "2020", vol "12", issue "3" and pages "45" and "50" give "2020,12(3)    45--50".
        buffer.append(content.getYear()+","+content.getVol()+"("+content.getIssue()+")"
        +"    "+content.getArt_start_page()+"--"+content.getArt_end_page());
        holder.citationView.setText(buffer.toString());
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }

    public void setList(List<Content> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching it.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.zh_item_columu_content, viewGroup, false);

        ContentViewHolder hodler = new ContentViewHolder(itemView);
        return hodler;
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title, tv_readnum, tv_downnum, tv_zannum;
        public TextView authorView, citationView;
        public View bottom_line;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            citationView = itemView.findViewById(R.id.tv_site_time);
            authorView = itemView.findViewById(R.id.author);
            tv_readnum = itemView.findViewById(R.id.tv_readnum);
            tv_downnum = itemView.findViewById(R.id.tv_downnum);
            tv_zannum = itemView.findViewById(R.id.tv_zannum);
            bottom_line = itemView.findViewById(R.id.bottom_line);
        }
    }

}
