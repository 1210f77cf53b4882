/*
 * Builds the default load-more footer from an inflated layout that holds a clickable container, a
 * hint text and a status image. Each show method sets the container's clickability, the visibility
 * of the parts and the text together, so the footer changes as a whole between loading,
 * tap-to-load, failed and finished. Taps on the container reach clickLoadMore only while the
 * container is clickable. showWait and showFinish turn that off, and showGetMore and
 * showGetMoreFail turn it back on.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretec.client.uicore.R;

public class DefaultFooterLayout extends BaseFooterLayout {

    private TextView hintView;
    private ImageView loadingView;
    private View container;

    /**
     * Default hint texts; setHints can replace any of them, and a new value shows on the next
     * matching show call.
     */
    private String noMoreText = "没有更多内容了";
    private String clickToLoadText = "点击加载更多";
    private String loadingText = "正在加载";
    private String failText = "点击重新加载";

    public DefaultFooterLayout(Context context, OnLoadMoreClickListener moreClickListener) {
        super(context, moreClickListener);

        View.inflate(context, R.layout.tm_mui_view_getmore_footer, this);
        init();
        // Starts hidden; each show method sets the footer visible again.
        setVisibility(View.GONE);
    }

    private void init() {
        container = this.findViewById(R.id.list_getmore_foot);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking clickability here means a tap during loading or after finish does not
                // start another load.
                if (v.getId() == R.id.list_getmore_foot && container.isClickable()) {
                    clickLoadMore();
                }
            }
        });
        hintView = (TextView) this.findViewById(R.id.list_getmore_foot_tv);
        loadingView = (ImageView) this.findViewById(R.id.list_getmore_progress);
    }


    @Override
    public void setHints(String noMore, String loading, String fail, String clickToLoad) {
        // A null argument keeps the current text, so a caller can change one hint by passing null
        // for the others.
        if (noMore != null) {
            noMoreText = noMore;
        }
        if (loading != null) {
            loadingText = loading;
        }
        if (fail != null) {
            failText = fail;
        }
        if (clickToLoad != null) {
            clickToLoadText = clickToLoad;
        }
    }

    @Override
    public TextView getHintView() {
        return hintView;
    }

    @Override
    public ImageView getLoadingView() {
        return loadingView;
    }

    @Override
    public void showWait() {
        container.setClickable(false);

        loadingView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

        hintView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);

        // The image is set before getDrawable so the AnimationDrawable check sees the new loading
        // drawable, which is started only if it is animated.
        loadingView.setImageResource(R.drawable.jk_common_loading_more);
        Drawable drawable = loadingView.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable){
            ((AnimationDrawable) drawable).start();
        }

        hintView.setText(loadingText);
    }

    @Override
    public void showGetMore() {
        container.setClickable(true);

        hintView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        loadingView.setImageResource(R.drawable.tm_load_cat_full);
        loadingView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

        hintView.setText(clickToLoadText);
    }

    @Override
    public void showGetMoreFail() {
        container.setClickable(true);

        hintView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        loadingView.setImageResource(R.drawable.tm_load_cat_fail);
        loadingView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

        hintView.setText(failText);
    }

    @Override
    public boolean isClickable() {
        // Reports the container's clickability, not the footer view's own flag.
        return container.isClickable();
    }

    @Override
    public void showFinish(boolean isRefreshStatus) {
        setVisibility(View.VISIBLE);
        // With isRefreshStatus the footer shows the no-more text; otherwise the hint and container
        // are hidden while the footer view itself stays visible.
        if (isRefreshStatus) {
            hintView.setText(noMoreText);
        } else {
            hintView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }
        loadingView.setImageResource(R.drawable.tm_load_cat_end);
        loadingView.setVisibility(View.GONE);

        container.setClickable(false);
    }
}
