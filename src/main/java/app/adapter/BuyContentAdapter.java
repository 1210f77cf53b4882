/*
 * Binds a list of Content records to zh_item_content rows. Each row shows a title, authors, a
 * citation line, read, download and like counts, a subject tag, a document-type tag and a purchase
 * badge. setList and setBuySubjects both redraw every row. setSubjectZhList only swaps the list
 * used for subject matching, so its effect shows at the next bind. Each bound row gets a new
 * BuyContentClickListener that holds this adapter and the row's Content, and that listener opens
 * the Content through goToZhWebActivity.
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
import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.entry.Buy_Subject_Data;
import com.dramelor.sdk.entry.Content;

import java.util.ArrayList;
import java.util.List;

import app.util.ContentUtils;

public class BuyContentAdapter extends RecyclerView.Adapter<BuyContentAdapter.BuyContentViewHolder> {
    public Context mContext;
    /**
     * Backing rows. The constructor and setList replace this list by reference, and getItemCount
     * reads its size without a null check, so it must not be null.
     */
    public List<Content> list = new ArrayList<>();
    /**
     * Subject catalog for the tag. While it is null every row's subject tag is hidden, even when
     * subject_zhList is filled.
     */
    public List<Buy_Subject_Data> buySubjects;
    /**
     * When this list is non-empty it is searched instead of buySubjects; a null or empty list
     * falls back to buySubjects.
     */
    public List<Buy_Subject_Data> subject_zhList;

    public BuyContentAdapter(Context context, List<Content> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their old tag until they
     * are rebound.
     */
    public void setSubjectZhList(List<Buy_Subject_Data> subjectZhList) {
        this.subject_zhList = subjectZhList;
    }

    @Override
    public void onBindViewHolder(@NonNull BuyContentViewHolder holder, int position) {
        Content content = list.get(position);
        holder.tv_title.setText(TextUtils.isEmpty(content.getTitle())?"":content.getTitle());
        holder.authorView.setText(ContentUtils.buildAuthorString(content));
        // Empty fields become empty strings but the separators stay. For example, journal "J",
        // year "2020", vol "12", issue "3" and pages "45" and "50" give "J    2020,12(3) ;
        // 45-50".
        holder.seriesView.setText((TextUtils.isEmpty(content.getJournal_cn())?"":content.getJournal_cn())+"    "+(TextUtils.isEmpty(content.getYear())?"":content.getYear())+","+((TextUtils.isEmpty(content.getVol())?"":content.getVol()))
                +"("+(TextUtils.isEmpty(content.getIssue())?"":content.getIssue())+")"+" ;  "+(TextUtils.isEmpty(content.getArt_start_page())?"":content.getArt_start_page())+"-"+(TextUtils.isEmpty(content.getArt_end_page())?"":content.getArt_end_page()));
        holder.tv_readnum.setText(TextUtils.isEmpty(content.getRead_num())?"":content.getRead_num());
        holder.tv_downnum.setText(TextUtils.isEmpty(content.getDownload_num())?"":content.getDownload_num());
        holder.tv_zannum.setText(TextUtils.isEmpty(content.getSupport_num())?"":content.getSupport_num());
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.zh_zan_num);
        Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.zh_zaned_num);
        // Each icon's bounds are set to its minimum size because setCompoundDrawables draws with
        // the bounds the drawable already has.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                drawable1.getMinimumHeight());
        // A null or zero getIsZan shows zh_zan_num; any other value shows zh_zaned_num.
        holder.tv_zannum.setCompoundDrawables(content.getIsZan() == null || content.getIsZan() == 0?drawable:drawable1,
                null, null, null);
        // A new listener is made on every bind, so a recycled row opens the Content it currently
        // shows.
        holder.itemView.setOnClickListener(new BuyContentClickListener(this,content));
        // The tag needs three things: a non-empty getSubject_id, a non-null buySubjects and a
        // matching subject. If any one is missing, the tag is hidden.
        if (TextUtils.isEmpty(content.getSubject_id())){
            holder.subjectView.setVisibility(View.GONE);
        }else {
            if (buySubjects!=null){
                // Both branches run the same first-match search and differ only in which list they
                // walk.
                if (subject_zhList==null||subject_zhList.size()<=0){
                    boolean find=false;
                    Buy_Subject_Data p=null;
                    // Walks subjects in list order and stops at the first whose getChdsubject()
                    // contains any of the content's subject ids, so the earlier subject wins when
                    // several match. A null id array skips every subject and leaves the tag
                    // hidden.
                    for (Buy_Subject_Data data : buySubjects){
                        String[] subjectIds = content.getListSubject_id();
                        if (subjectIds == null) {
                            continue;
                        }
                        for (String subjectId : subjectIds) {
                            if (data.getChdsubject().contains(subjectId)) {
                                find=true;
                                p=data;
                                break;
                            }
                        }
                        if (find){
                            break;
                        }
                    }
                    if (find) {
                        holder.subjectView.setVisibility(View.VISIBLE);
                        holder.subjectView.setText(p.getSubjectname());
                    } else {
                        holder.subjectView.setVisibility(View.GONE);
                    }
                }else {
                    boolean find=false;
                    Buy_Subject_Data p=null;
                    // Same search over subject_zhList, where that list's order decides which
                    // subject wins.
                    for (Buy_Subject_Data data : subject_zhList){
                        String[] subjectIds = content.getListSubject_id();
                        if (subjectIds == null) {
                            continue;
                        }
                        for (String subjectId : subjectIds) {
                            if (data.getChdsubject().contains(subjectId)) {
                                find=true;
                                p=data;
                                break;
                            }
                        }
                        if (find){
                            break;
                        }}
                    if (find){
                        holder.subjectView.setVisibility(View.VISIBLE);
                        holder.subjectView.setText(p.getSubjectname());
                    }else {
                        holder.subjectView.setVisibility(View.GONE);
                    }
                }
            }else {
                holder.subjectView.setVisibility(View.GONE);
            }
        }
        // TextUtils.isEmpty treats null as empty, so a missing doc type hides the tag.
        if (TextUtils.isEmpty(content.getDoc_type())){
            holder.docTypeView.setVisibility(View.GONE);
        }else {
            holder.docTypeView.setVisibility(View.VISIBLE);
            holder.docTypeView.setText(content.getDoc_type());

        }
        // The badge shows when getApp() contains the id from DramelorManager.getAppid(). Otherwise
        // it is set to GONE so that a recycled row does not keep an old badge.
        if (content.getApp().contains(DramelorManager.getAppid())){
            holder.hasBoughtView.setText("已购");
            holder.hasBoughtView.setVisibility(View.VISIBLE);
        }else {
            holder.hasBoughtView.setVisibility(View.GONE);
        }
    }
    /**
     * Replaces the subject catalog and redraws every row so that tags are recomputed.
     */
    public void setBuySubjects(List<Buy_Subject_Data> list){
        this.buySubjects=list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Swaps the row list by reference and redraws all rows.
     */
    public void setList(List<Content> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BuyContentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching it, so the layout params on the item
        // layout's XML root are applied.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.zh_item_content, viewGroup, false);

        BuyContentViewHolder hodler = new BuyContentViewHolder(itemView);
        return hodler;
    }

    /**
     * Looks up each row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public static class BuyContentViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title, tv_readnum, tv_downnum, tv_zannum;
        public TextView authorView, seriesView,subjectView,docTypeView,hasBoughtView;

        public BuyContentViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            authorView = itemView.findViewById(R.id.author);
            seriesView = itemView.findViewById(R.id.tv_series);
            tv_readnum = itemView.findViewById(R.id.tv_readnum);
            tv_downnum = itemView.findViewById(R.id.tv_downnum);
            tv_zannum = itemView.findViewById(R.id.tv_zannum);
            subjectView = itemView.findViewById(R.id.content_subject);
            docTypeView = itemView.findViewById(R.id.content_doc_type);
            hasBoughtView = itemView.findViewById(R.id.content_hasbuyit);
        }
    }
}
