/*
 * Defines the load-more footer shown below a list. Subclasses switch it among waiting,
 * tap-to-load, failed and finished displays. A tap reaches the listener given at construction
 * through clickLoadMore.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseFooterLayout extends RelativeLayout {

    private OnLoadMoreClickListener mMoreClickListener;

    public BaseFooterLayout(Context context, OnLoadMoreClickListener moreClickListener) {
        super(context);
        mMoreClickListener = moreClickListener;
    }

    public abstract void setHints(String noMore, String loading, String fail, String clickToLoad);

    public abstract TextView getHintView();

    public abstract ImageView getLoadingView();

    public abstract void showWait();

    public abstract void showGetMore();

    public abstract void showGetMoreFail();

    public abstract void showFinish(boolean isRefreshStatus);

    /**
     * Redeclared abstract so that each footer decides for itself what counts as clickable.
     */
    @Override
    public abstract boolean isClickable();

    /**
     * Forwards a tap to the listener; with a null listener the tap is dropped.
     */
    public void clickLoadMore() {
        if (mMoreClickListener != null) {
            mMoreClickListener.onLoadMoreClick();
        }
    }


    public interface OnLoadMoreClickListener {
        void onLoadMoreClick();
    }
}
