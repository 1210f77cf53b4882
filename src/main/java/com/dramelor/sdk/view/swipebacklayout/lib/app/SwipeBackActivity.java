/*
 * Creates the SwipeBackLayout in onCreate and, once the subclass has set its content, moves the
 * single content child into it in onPostCreate, so the layout sees touches before the content; the
 * other methods pass calls through to it.
 */
package com.dramelor.sdk.view.swipebacklayout.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dramelor.sdk.view.swipebacklayout.lib.SwipeBackLayout;

/**
 * A screen whose content sits in a {@link SwipeBackLayout}, so a drag from the left edge closes it.
 */
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so the getters and setSwipeBackEnable already work in a subclass's onCreate
        // after super.onCreate.
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup content = findViewById(android.R.id.content);
        // Wraps only when the content holds exactly one child and the layout is not yet attached,
        // so a second call leaves the tree alone.
        if (content != null && content.getChildCount() == 1 && swipeBackLayout.getParent() == null) {
            View child = content.getChildAt(0);
            content.removeView(child);
            swipeBackLayout.addView(child);
            content.addView(swipeBackLayout);
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    public void scrollToFinishActivity() {
        swipeBackLayout.scrollToFinishActivity();
    }
}
