/*
 * Wraps a Material TabLayout inside a frame: every constructor inflates a layout into this view
 * and keeps a reference to its TabLayout, which getTabLayout exposes to callers.
 */
package com.briretec.ahdxcontainer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.ahdxcontainer.R;
import com.google.android.material.tabs.TabLayout;

public class AHDxTabLayout extends FrameLayout {
    private TabLayout tabLayout;

    public AHDxTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public AHDxTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Every constructor chains to the three-argument one, so initView runs exactly once per
        // construction.
        this(context, attrs, -1);
    }

    public AHDxTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void initView(Context context) {
        View.inflate(context, R.layout.ahdxc_view_tablayout, this);
        // Stays null if the inflated layout has no view with this id.
        tabLayout = findViewById(R.id.tab_layout);
    }
}
