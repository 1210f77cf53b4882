/*
 * Bottom sheet dialog that reuses the zh_popwindow_xilie layout: a list filled by the caller, a
 * cancel button that closes it, and a confirm button that closes it and fires a callback with no
 * arguments. Which list entries are chosen is left to the caller's adapter, since the callback
 * passes nothing back.
 */
package com.dramelor.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;

public class ZhPopWindow_Html_TextStyle extends Dialog {
     public Context mContext;
     public TextView zh_cannal;
     public TextView zh_sure;
     public RecyclerView listview;
     public RecyclerView.Adapter adapter;
     public Window window;
     public ZhPopWindow_Html_TextStyle.OnClickSure onClickSure;

    public ZhPopWindow_Html_TextStyle(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_popwindow_xilie, null);

        // Stays empty until setAdapter provides both the layout manager and the adapter.
        listview=view.findViewById(R.id.listview);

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
                // Confirm does nothing until setOnClickSure has been called; when a listener
                // exists, dismissal happens before the callback runs.
                if (onClickSure!=null)
                {
                    dismiss();
                    onClickSure.onClickSure();
                }

            }
        });
        window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        this.setContentView(view);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Overrides the window size so it matches the screen width and wraps the inflated view's
        // height.
        lp.width =WindowManager.LayoutParams.MATCH_PARENT ;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);

    }

    /**
     * The manager is applied first, then the adapter, which is also stored in the public adapter
     * field.
     */
    public void setAdapter(LinearLayoutManager linearLayoutManager, RecyclerView.Adapter adapter)
    {
        listview.setLayoutManager(linearLayoutManager);
        this.adapter=adapter;
        listview.setAdapter(adapter);
    }
    public void setOnClickSure(ZhPopWindow_Html_TextStyle.OnClickSure onClickSure) {
        this.onClickSure = onClickSure;
    }
    public interface OnClickSure{
        public void onClickSure();
    }
}
