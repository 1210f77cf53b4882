/*
 * Top toolbar row that appends each supplied view in list order. Every item must be a TextView
 * because of the cast. Unlike the bottom bar it does not hide itself: an empty list adds nothing,
 * and a second call appends again.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

public class Zh_HtmlToorBar_Top_LinearLayout extends LinearLayout {

    public Context mContext;
    public GetViewList getViewList;

    public Zh_HtmlToorBar_Top_LinearLayout(Context context) {
        super(context);
        mContext = context;


    }
    public void setGetViewList( GetViewList getViewList){
        this.getViewList = getViewList;
        for(int i = 0;i<getViewList.getListView().size();i++){
            // The cast throws for any item that is not a TextView.
            this.addView((TextView) getViewList.getListView().get(i));
        }
    }


    public Zh_HtmlToorBar_Top_LinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;


    }

    public Zh_HtmlToorBar_Top_LinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;


    }

    public interface  GetViewList{
        List<View> getListView();

    }
}
