/*
 * Bottom-anchored dialog with a cancel button, a confirm button and an empty list whose layout
 * manager and adapter the caller supplies. Confirm dismisses and notifies only when a listener is
 * registered. It reports no selection, so the caller reads any choice from its own adapter.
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

public class ZhPopWindow_ChooseXilie extends Dialog {
    public Context mContext;
    public TextView zh_cannal;
    public TextView zh_sure;
    public RecyclerView listview;
    public RecyclerView.Adapter adapter;
    public Window window;
    public ZhPopWindow_ChooseXilie.OnClickSure onClickSure;

    public ZhPopWindow_ChooseXilie(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_popwindow_xilie, null);
        
        // This list has no layout manager or adapter yet, so nothing is listed until setAdapter is
        // called.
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
                // With no listener registered, the tap is ignored and the dialog stays open.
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
        // Full screen width and content height, pinned to the bottom edge by the gravity set
        // above.
        lp.width =WindowManager.LayoutParams.MATCH_PARENT ;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);

    }

    /**
     * Installs the manager before the adapter and keeps the adapter in the field so callers can
     * reach it later.
     */
    public void setAdapter(LinearLayoutManager linearLayoutManager,RecyclerView.Adapter adapter)
    {
        listview.setLayoutManager(linearLayoutManager);
        this.adapter=adapter;
        listview.setAdapter(adapter);
    }
    public void setOnClickSure(ZhPopWindow_ChooseXilie.OnClickSure onClickSure) {
        this.onClickSure = onClickSure;
    }
    public interface OnClickSure{
        public void onClickSure();
    }
}
