/*
 * Builds a vertical menu of text rows with a divider view between neighbours and shows it in a
 * PopupWindow at a chosen position in the anchor's window. Each row's view id is the id reported
 * on click: an item id from the array constructor or add, or the list index from the List
 * constructor. A click dismisses the popup and then passes that id to mPopupItemClickListener.
 * Rows must be added before show, which wraps mRootView in a new PopupWindow on every call.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramelor.sdk.R;

import java.util.List;

public class PopupMenu {

    public static final String TAG = "PopupMenu";
    /**
     * Receives the clicked row's view id; its boolean result is not read here.
     */
    public OnPopupItemClickListener mPopupItemClickListener;

    /**
     * Popup List Click Lister
     *
     */
    public interface OnPopupItemClickListener {
        boolean onPopupItemClick(int item);
    }

    public Context mContext;
    public View mAnchor;
    public PopupWindow mPopup;
    public LinearLayout mRootView;
    public LayoutInflater mInflater;
    /**
     * Cached measured size of mRootView; 0 means not yet measured.
     */
    public int mRootViewHeight = 0;
    public int mRootViewWidth = 0;
    public int mAnimationStyle = 0;

    /**
     * itemIds must be at least as long as items, since itemIds[i] is read for each row. A divider
     * goes before every row except the first.
     */
    public PopupMenu(Context context, View anchor, String[] items, int[] itemIds) {
        mContext = context;
        mAnchor = anchor;
        mInflater = LayoutInflater.from(mContext);

        mRootView = (LinearLayout) mInflater.inflate(R.layout.popupmenu, null);

        for (int i = 0; i < items.length; ++i) {
            if (i != 0) {
                View lineView = mInflater.inflate(R.layout.popupmenuitem_line, null);
                mRootView.addView(lineView);
            }
            TextView item = (TextView) mInflater.inflate(R.layout.popupmenuitem, null);
            item.setText(items[i]);
            item.setId(itemIds[i]);
            item.setOnClickListener(tv_click_listener);
            mRootView.addView(item);
        }
    }

    /**
     * Row ids are the list positions 0, 1, 2 and so on, so the listener gets the index of the
     * chosen string.
     */
    public PopupMenu(Context context, View anchor, final List<String> items) {
        mContext = context;
        mAnchor = anchor;
        mInflater = LayoutInflater.from(mContext);

        mRootView = (LinearLayout) mInflater.inflate(R.layout.popupmenu, null);

        for (int i = 0; i < items.size(); ++i) {
            if (i != 0) {
                View lineView = mInflater.inflate(R.layout.popupmenuitem_line, null);
                mRootView.addView(lineView);
            }
            TextView item = (TextView) mInflater.inflate(R.layout.popupmenuitem, null);
            item.setText(items.get(i));
            item.setId(i);
            item.setOnClickListener(tv_click_listener);
            mRootView.addView(item);
        }
    }

    public View.OnClickListener tv_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // mPopup is set only by show; the dismiss is wrapped so that a failure there still
                // lets the listener run.
                mPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mPopupItemClickListener != null) {
                mPopupItemClickListener.onPopupItemClick(v.getId());
            }
        }
    };

    /**
     * Adds a divider before each new row whenever the root already has children, so rows appended
     * to a non-empty menu stay separated. Cached sizes are kept, so a size read before this call
     * is not remeasured.
     */
    public void add(String[] items, int[] itemIds) {
        for (int i = 0; i < items.length; ++i) {
            if (mRootView.getChildCount() != 0) {
                View lineView = mInflater.inflate(R.layout.popupmenuitem_line, null);
                mRootView.addView(lineView);
            }
            TextView item = (TextView) mInflater.inflate(R.layout.popupmenuitem, null);
            item.setText(items[i]);
            item.setId(itemIds[i]);
            item.setOnClickListener(tv_click_listener);
            mRootView.addView(item);
        }
    }

    /**
     * Measures once and fills both cached fields; later calls return the stored height without
     * measuring again.
     */
    public int getRootViewHeigth() {
        if (mRootViewHeight == 0) {
            mRootView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mRootViewHeight = mRootView.getMeasuredHeight();
            mRootViewWidth = mRootView.getMeasuredWidth();
        }
        return mRootViewHeight;
    }

    /**
     * Same caching as getRootViewHeigth, checked on the width field.
     */
    public int getRootViewWidth() {
        if (mRootViewWidth == 0) {
            mRootView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mRootViewHeight = mRootView.getMeasuredHeight();
            mRootViewWidth = mRootView.getMeasuredWidth();
        }
        return mRootViewWidth;
    }

    public void setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        mPopupItemClickListener = listener;
    }

    /**
     * gravity, x and y go to showAtLocation, and the anchor only supplies the window token.
     * Focusable plus outside-touchable lets a tap outside close the popup.
     */
    public void show(int gravity, int x, int y) {

        mPopup = new PopupWindow(mContext);
        mPopup.setContentView(mRootView);
        mPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 0 keeps the PopupWindow's default animation.
        if (mAnimationStyle != 0) {
            mPopup.setAnimationStyle(mAnimationStyle);
        }

        BitmapDrawable dw = new BitmapDrawable();
        mPopup.setBackgroundDrawable(dw);
        mPopup.setFocusable(true);
        mPopup.setTouchable(true);
        mPopup.setOutsideTouchable(true);
        mPopup.update();
        mPopup.showAtLocation(mAnchor, gravity, x, y);
    }
}
