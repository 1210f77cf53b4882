/*
 * Pull-to-refresh wrapper whose refreshable view is a ListenerScrollView. A pull from the start is
 * allowed only at offset 0, and a pull from the end once the offset reaches the child's height
 * minus this container's height.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.briretec.client.uicore.R;

public class PullToRefreshListenerScrollView extends PullToRefreshBase<ListenerScrollView>{

    public PullToRefreshListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int getPullToRefreshScrollDirection() {
        // vertical
        return 1;
    }


    @Override
    public ListenerScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ListenerScrollView scrollView = new ListenerScrollView(context, attrs);
        scrollView.setId(R.id.scrollview);
        return scrollView;
    }

    public boolean isReadyForPullEnd() {
        View scrollViewChild = mRefreshableView.getChildAt(0);
        if (null != scrollViewChild) {
            // Example: a 2000 px child in an 800 px container is ready from offset 1200.
            return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        return false;
    }

    @Override
    public boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }
}
