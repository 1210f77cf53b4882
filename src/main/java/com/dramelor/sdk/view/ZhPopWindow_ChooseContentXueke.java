/*
 * Shows a bottom-anchored dialog that lists subjects in a three-column grid for picking, with the
 * caller's current selection preloaded into BuySubjectAdapter. Confirm closes the dialog and hands
 * the adapter's selection list to the optional OnClickSure listener; cancel only closes it. The
 * window starts full width and as tall as its content, and a posted check caps its height at
 * 1000px once the content has been laid out.
 */
package com.dramelor.sdk.view;

import app.adapter.BuySubjectAdapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Buy_Subject_Data;

import java.util.List;

public class ZhPopWindow_ChooseContentXueke extends Dialog {
    public List<Buy_Subject_Data> list_site_subject, listselect;
    public Context mContext;
    public TextView zh_sure, zh_cannal;
    public Window window;
    public RecyclerView listview;
    public BuySubjectAdapter adapter_subject;

    /**
     * Both lists are kept as given and handed to the adapter in initView; listselect seeds the
     * preselected subjects.
     */
    public ZhPopWindow_ChooseContentXueke(@NonNull Context context, int themeResId, List<Buy_Subject_Data> list_site_subject, List<Buy_Subject_Data> listselect) {
        super(context, themeResId);
        mContext = context;
        this.list_site_subject = list_site_subject;
        this.listselect = listselect;
        initView();
    }

    public void setOnClickSure(OnClickSure onClickSure) {
        this.onClickSure = onClickSure;
    }

    public OnClickSure onClickSure;

    public interface OnClickSure {
        void onClickSure(List<Buy_Subject_Data> listselect);
    }

    private void initView() {
        final View v = LayoutInflater.from(mContext).inflate(R.layout.zh_popwindow_xueke,
                null);
        // The runnable runs only after the content view is attached and measured, by which time
        // initView has assigned window further down. For content 1200px tall the window is set to
        // 1000px, while 800px leaves wrap-content in place.
        v.post(new Runnable() {
            @Override
            public void run() {
                // 内容过高时把弹窗高度限制为 1000
                int heightscreen = 1000;
                int heightOwn = v.getHeight();
                if (heightOwn >= heightscreen) {
                    ViewGroup.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = heightscreen;
                    window.setAttributes((WindowManager.LayoutParams) layoutParams);
                }
            }
        });

        listview = (RecyclerView) v.findViewById(R.id.listview);
        listview.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter_subject = new BuySubjectAdapter(getContext());
        listview.setAdapter(adapter_subject);
        adapter_subject.setListselect(listselect);
        adapter_subject.setList(list_site_subject);
        zh_cannal = (TextView) v.findViewById(R.id.zh_cannal);
        zh_cannal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        zh_sure = (TextView) v.findViewById(R.id.zh_sure);
        zh_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, and passes whatever getListselect returns at that
                // moment; with no listener set, the selection is dropped.
                dismiss();
                if (onClickSure != null)
                    onClickSure.onClickSure(adapter_subject.getListselect());
            }
        });

        window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(v);
        setContentView(v);
        // Width MATCH_PARENT together with gravity BOTTOM makes the dialog span the screen at the
        // bottom, and its height follows the content until the posted check caps it.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes((WindowManager.LayoutParams) layoutParams);
    }
}
