/*
 * Renders a mixed list of AuthorBean entries, choosing the layout and the binding from each bean's
 * getItemType(). Type 0 is plain text, 1 a MyLineTextView, 2 an Fn footnote rendered from HTML
 * with inline images, 3 a Contrib name and affiliation, 4 a "name!detail" string split in two, and
 * 5 a title; any other value is shown as a History date line. onCreateViewHolder maps the type
 * number to a holder class, and onBindViewHolder then branches on that holder class, so both
 * methods must stay in step with the type numbers the beans return. The author field is what
 * AuthorImageGetter uses to find HTML images on disk.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Author;
import com.dramelor.sdk.entry.AuthorBean;
import com.dramelor.sdk.entry.Contrib;
import com.dramelor.sdk.entry.Fn;
import com.dramelor.sdk.entry.History;
import com.dramelor.sdk.view.MyLineTextView;

import java.util.List;

public class AuthorInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<AuthorBean> list;
    public Context mContext;
    public Author author;
    public AuthorClickListener clickListener;
    public AuthorInfoAdapter(Author author, Context context, List<AuthorBean> authorBeanList){
        this.author=author;
        this.mContext=context;
        this.list=authorBeanList;
    }

    public interface AuthorClickListener{
        void onItemClick(View view, int position);
    }

    public void setClickListener(AuthorClickListener listener){
        this.clickListener=listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the bean and picks the holder in onCreateViewHolder; any
        // value outside 0 to 5 gets a HistoryViewHolder.
        return list.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AuthorBean bean=list.get(position);
        if(holder instanceof TextViewHolder){
            TextViewHolder holder1= (TextViewHolder) holder;
            holder1.tv_title.setText(bean.getItemTitle());
        }else if(holder instanceof LineTextViewHolder){
            LineTextViewHolder holder1= (LineTextViewHolder) holder;
            holder1.tv_title.setListStr(bean.getItemTitle());
        }else if(holder instanceof FnViewHolder){
            // The cast requires type 2 to be returned only by Fn beans; any other AuthorBean with
            // type 2 throws ClassCastException here.
            Fn f=(Fn)bean;
            FnViewHolder holder1= (FnViewHolder) holder;
            TextView tv_name=holder1.tv_name;
            TextView subtitle=holder1.subtitle;
            subtitle.setText("但是");
            String fn=f.getContent();
            // Html.fromHtml calls AuthorImageGetter once for each img tag, and the getter sizes
            // each image to the text height.
            subtitle.setText(Html.fromHtml(fn,new AuthorImageGetter(this),null));
            tv_name.setText(f.getBold());
        }else if(holder instanceof ContribViewHolder){
            ContribViewHolder holder1= (ContribViewHolder) holder;
            TextView tv_name=holder1.tv_name;
            TextView subtitle=holder1.subtitle;
            // Same precondition as for Fn: only Contrib beans may report type 3.
            Contrib contrib=(Contrib)bean;
            if(contrib!=null){
                tv_name.setText(contrib.getName());
                subtitle.setText(contrib.getAff());
            }
        }else if(holder instanceof SplitViewHolder){
            SplitViewHolder holder1= (SplitViewHolder) holder;
            TextView tv_name=holder1.tv_name;
            TextView subtitle=holder1.subtitle;
            String value=bean.getItemTitle();
            // For example, "Name!Detail" shows "Name" and "Detail", and "a!b!c" shows "a" and "b".
            // A value with no "!" yields one element, so neither view is set.
            String[] ss=value.split("!");
            if(ss!=null&&ss.length>1){
                tv_name.setText(ss[0]);
                subtitle.setText(ss[1]);
            }
        }else if(holder instanceof TitleViewHolder){
            TitleViewHolder myViewHolder= (TitleViewHolder) holder;
            myViewHolder.tv_title.setText(bean.getItemTitle());
        }else if(holder instanceof HistoryViewHolder){
            HistoryViewHolder holder1= (HistoryViewHolder) holder;
            // Every type outside 0 to 5 reaches this branch, so such beans must be History
            // instances or the cast throws.
            History history=(History)bean;
            String value="";
            // The four known date_type values map to Chinese labels. Any other value leaves the
            // label empty, giving ": <date>", and a null date_type throws.
            if(history.getDate_type().equals("received")){
                value="收稿日期";
            }else if(history.getDate_type().equals("accepted")){
                value="录用日期";
            }else if(history.getDate_type().equals("revised")){
                value="修回日期";
            }else if(history.getDate_type().equals("published")){
                value="发表日期";
            }
            holder1.tv_title.setText(value+": "+history.getDate());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View.inflate with a null root ignores the row layout's own layout params, so
        // RecyclerView applies its defaults.
        if (viewType==0){
            View view = View.inflate(mContext, R.layout.zh_item_authorwindow0, null);
            TextViewHolder myViewHolder=new TextViewHolder(view);
            return myViewHolder;
        }else if(viewType==1){
            View view = View.inflate(mContext, R.layout.zh_item_authorwindow1, null);
            LineTextViewHolder myViewHolder=new LineTextViewHolder(view);
            return myViewHolder;
        }else if(viewType==2){
            View view = View.inflate(mContext, R.layout.zh_item_authorwindow2, null);
            FnViewHolder myViewHolder=new FnViewHolder(view);
            return myViewHolder;
        }else if(viewType==3){
            View view = View.inflate(mContext,  R.layout.zh_item_authorwindow3, null);
            ContribViewHolder myViewHolder=new ContribViewHolder(view);
            return myViewHolder;
        }else if(viewType==4){
            // Type 4 reuses the contributor layout, since both show a name over a subtitle.
            View view = View.inflate(mContext, R.layout.zh_item_authorwindow3, null);
            SplitViewHolder myViewHolder=new SplitViewHolder(view);
            return myViewHolder;
        }else if(viewType==5){
            View view = View.inflate(mContext, R.layout.zh_item_authorwindow5, null);
            TitleViewHolder myViewHolder=new TitleViewHolder(view);
            return myViewHolder;
        }
         // Type 5 and every unlisted type share the zh_item_authorwindow5 layout, and both holders
         // read the tv_name view.
         View view = View.inflate(mContext, R.layout.zh_item_authorwindow5, null);
         HistoryViewHolder myViewHolder=new HistoryViewHolder(view);
         return myViewHolder;
    }
    public static class TextViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_title;
        public TextViewHolder(@NonNull View view) {
            super(view);
            tv_title=view.findViewById(R.id.tv_title);
        }
    }
    public static class LineTextViewHolder extends RecyclerView.ViewHolder{
        public MyLineTextView tv_title;
        public LineTextViewHolder(@NonNull View view) {
            super(view);
            tv_title=view.findViewById(R.id.tv_title);
        }
    }
    public static class FnViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_name;
        public TextView subtitle;
        public FnViewHolder(@NonNull View view) {
            super(view);
            tv_name=view.findViewById(R.id.tv_name);
            // The subtitle is the view with id tv_hostoal in the type 2 to 4 layouts.
            subtitle=view.findViewById(R.id.tv_hostoal);
        }
    }
    public static class ContribViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_name;
        public TextView subtitle;
        public ContribViewHolder(@NonNull View view) {
            super(view);
            tv_name=view.findViewById(R.id.tv_name);
            subtitle=view.findViewById(R.id.tv_hostoal);
        }
    }

    public static class SplitViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_name;
        public TextView subtitle;
        public SplitViewHolder(@NonNull View view) {
            super(view);
            tv_name=view.findViewById(R.id.tv_name);
            subtitle=view.findViewById(R.id.tv_hostoal);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_title;
        public TitleViewHolder(@NonNull View view) {
            super(view);
            // The title holder reads tv_name, not tv_title, to match the zh_item_authorwindow5
            // layout.
            tv_title=view.findViewById(R.id.tv_name);
        }
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_title;
        public HistoryViewHolder(@NonNull View view) {
            super(view);
            tv_title=view.findViewById(R.id.tv_name);
        }
    }
}
