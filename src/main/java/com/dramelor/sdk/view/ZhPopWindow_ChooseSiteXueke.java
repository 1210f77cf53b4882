/*
 * Bottom-anchored dialog that shows a list of Site_Subject items in a three-column grid and hands
 * the adapter's selection back to a caller-supplied listener when the confirm button is tapped.
 * The constructor builds the whole view, so the list passed in is what the adapter shows, and
 * cancel just dismisses. The window starts full width and wraps its content, and a check posted to
 * run after layout caps the height at 1000 pixels.
 */
package com.dramelor.sdk.view;

import app.adapter.SiteSubjectAdapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Site_Subject;

import java.util.List;

public class ZhPopWindow_ChooseSiteXueke extends Dialog {
    public Context mContext;
    public TextView zh_cannal;
    public TextView zh_sure;
    public RecyclerView listview;
    public Window window;
    public SiteSubjectAdapter adapter_subject;
    public List<Site_Subject> list_site_subject;
    public OnClickSure onClickSure;

    public ZhPopWindow_ChooseSiteXueke(Context context, int themeResId,List<Site_Subject> list_site_subject) {
        super(context, themeResId);
        this.mContext = context;
        this.list_site_subject=list_site_subject;
        initView();
    }

    private void initView() {
       final View view = LayoutInflater.from(mContext).inflate(R.layout.zh_popwindow_xueke, null);
        // cap the dialog height at 1000px once the content has been measured
        view.post(new Runnable() {
            @Override
            public void run() {
                // Example: content measuring 1200px is cut to 1000px and scrolls inside, while
                // content of 800px keeps the wrap-content height set below.
                if (view.getHeight()>=1000)
                {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width =WindowManager.LayoutParams.MATCH_PARENT ;
                    lp.height=1000;
                    window.setAttributes(lp);
                }
            }
        });
        listview=view.findViewById(R.id.listview);
        listview.setLayoutManager(new GridLayoutManager(mContext,3));
        adapter_subject=new SiteSubjectAdapter(getContext());
        listview.setAdapter(adapter_subject);
        adapter_subject.setList(list_site_subject);
        
        zh_cannal=view.findViewById(R.id.zh_cannal);
        zh_cannal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        zh_sure=view.findViewById(R.id.zh_sure);
        zh_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then passes the list from getListselect; a listener must have
                // been set through setOnClickSure before this tap.
                dismiss();
                onClickSure.onClickSure(adapter_subject.getListselect());
            }
        });
        window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        this.setContentView(view);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width =WindowManager.LayoutParams.MATCH_PARENT ;
        // Height wraps the content here, and the posted check can later replace it with a fixed
        // 1000px.
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);

    }

    public void setOnClickSure(OnClickSure onClickSure) {
        this.onClickSure = onClickSure;
    }

    public interface OnClickSure{
        public void onClickSure(List<Site_Subject>list);
    }
}
