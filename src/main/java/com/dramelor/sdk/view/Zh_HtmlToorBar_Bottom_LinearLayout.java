/*
 * Bottom toolbar row that gives each supplied view an equal-width cell and centers the view in it,
 * or hides itself when the supplier returns null or an empty list. Views are added only in
 * setGetViewList, so a second call appends more cells rather than replacing the first ones.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.List;

public class Zh_HtmlToorBar_Bottom_LinearLayout extends LinearLayout {
    public Context mContext;
    public GetViewList getViewList;



    public Zh_HtmlToorBar_Bottom_LinearLayout(Context context) {
        super(context);
        mContext = context;


    }

    public void setGetViewList(GetViewList getViewList){
        this.getViewList = getViewList;

        // The supplier is asked again on each call here and in the loop, so it should return the
        // same list every time.
        if (getViewList.getListView() == null || getViewList.getListView().size() == 0) {
            this.setVisibility(GONE);
        } else {
            for (int i = 0; i < getViewList.getListView().size(); i++) {
                FrameLayout frameLayout = new FrameLayout(mContext);
                // Width 0 with weight 1 splits the row evenly; with four views each cell gets a
                // quarter of the width.
                frameLayout.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                View iconTime =  getViewList.getListView().get(i);
                // After addView, the child's layout params are FrameLayout params, which makes the
                // cast on the next line valid and lets gravity center it.
                frameLayout.addView(iconTime);
                ((FrameLayout.LayoutParams)iconTime.getLayoutParams()).gravity = Gravity.CENTER;

                this.addView(frameLayout);
            }
        }
    }


    public Zh_HtmlToorBar_Bottom_LinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;


    }

    public Zh_HtmlToorBar_Bottom_LinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;


    }

    public interface GetViewList {
        List<View> getListView();

    }
}
