// Stand-in for SmartRefreshLayout v1 (outside library, not served by Maven Central): the classic load-more footer.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends FrameLayout implements RefreshFooter {
    private int finishDuration = 500;

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter setFinishDuration(int delay) {
        finishDuration = delay;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }
}
