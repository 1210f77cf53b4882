/*
 * Left-side chapter list that appears as soon as it is built, showing Chapters rows in a vertical
 * list over a caller-chosen background color. A tap on a row sends that chapter's section id to
 * the registered OnClickIdListen and then closes the panel. The listener is set after construction
 * through setOnclickListen, which works because taps only arrive once the popup is already
 * showing.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;
import app.adapter.ChapterAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Chapters;

import java.util.List;

public class ZhPopWindow_title extends PopupWindow {
    public OnClickIdListen onClickIdListen;
    public View parent;
    public Context mContext;
    public RecyclerView listview;
    public List<Chapters> list;
    public int color;

    public ZhPopWindow_title(Context context, List<Chapters> list,int color) {
        this.list = list;
        this.mContext = context;
        this.color=color;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_popwindow_title, null);

        listview=view.findViewById(R.id.list_popwin_title);
        ChapterAdapter adapter=new ChapterAdapter(list,mContext);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
        listview.setLayoutManager(linearLayoutManager);
        listview.setAdapter(adapter);
        adapter.setClickListener(new ChapterAdapter.ChapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Without a listener the tap is ignored and the panel stays open; with one, the id
                // is sent before dismiss runs.
                if (onClickIdListen!=null) {
                    // The position indexes the same list handed to ChapterAdapter, so the two must
                    // stay in step.
                    onClickIdListen.onClickId(list.get(position).getSecId());
                    dismiss();
                }
            }
        });
        view.setBackgroundColor(color);
        this.setContentView(view);
        //设置弹出窗体的宽
        this.setWidth(DensityUtil.dpToPx(mContext,320.0F));
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        //设置弹出窗体显示时的动画
        this.setAnimationStyle(R.style.zh_left_to_right);
        // 显示PopupWindow窗口
        parent = ((Activity)mContext).getWindow().getDecorView().getRootView();
        showAtLocation(parent, Gravity.LEFT, 0, 0);
    }

    public void setOnclickListen(OnClickIdListen onClickIdListen) {
        this.onClickIdListen = onClickIdListen;
    }

    public interface OnClickIdListen{
        public void onClickId(String id);
    }
}
