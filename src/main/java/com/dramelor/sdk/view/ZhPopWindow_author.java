/*
 * Side panel that lists an author's entries in a six-column grid and slides in from the left edge
 * as soon as it is constructed. The constructor takes the entry list from the Author, and both the
 * adapter and the span lookup read that same list, so their positions line up. The context must be
 * an Activity, because its decor view is the anchor the window is shown against.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;
import app.adapter.AuthorInfoAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Author;
import com.dramelor.sdk.entry.AuthorBean;

import java.util.List;

public class ZhPopWindow_author extends PopupWindow {
    public View parent;
    public Context mContext;
    public RecyclerView listview;
    public Author author;
    public int color;
    public List<AuthorBean>list;

    public ZhPopWindow_author(Context context, Author author,int color) {
        this.author=author;
        // The span lookup indexes this list by adapter position, so it must hold the same items
        // the adapter displays.
        this.list=author.getListObject();
        this.mContext = context;
        this.color=color;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_popwindow_title, null);
        view.setBackgroundColor(color);
        listview=view.findViewById(R.id.list_popwin_title);
        AuthorInfoAdapter adapter=new AuthorInfoAdapter(author,mContext,list);

        GridLayoutManager gridLayoutManager=new GridLayoutManager(mContext,6,RecyclerView.VERTICAL,false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Item types 1 and 5 take 2 of the 6 spans, so three of them sit side by side;
                // type 0 and every other type take the full row. Example: types 0,1,1,5 give one
                // full-width row and then one row of three.
                if (list.get(position).getItemType()==0)
                    return 6;
                else if (list.get(position).getItemType()==1)
                    return 2;
                else if (list.get(position).getItemType()==5) {
                    return 2;
                }
                else
                    return 6;
            }
        });
        listview.setLayoutManager(gridLayoutManager);
        listview.setAdapter(adapter);
        adapter.setClickListener(new AuthorInfoAdapter.AuthorClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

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
        // Showing happens inside the constructor, so the popup is already on screen when new
        // returns.
        showAtLocation(parent, Gravity.LEFT, 0, 0);
    }
}
