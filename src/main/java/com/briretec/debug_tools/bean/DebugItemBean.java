/*
 * Describes one row of the debug tools list: a title, a click listener, an icon resource, and a
 * type that picks the row layout in DebugAdapter.
 */
package com.briretec.debug_tools.bean;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/**
 * 调试工具列表子项
 *
 */
public class DebugItemBean {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Stays TYPE_ITEM unless the three-argument constructor sets it; neither constructor sets
     * icon, so it stays 0 unless assigned.
     */
    public int type = TYPE_ITEM;
    @DrawableRes
    public int icon;
    public String title;
    public View.OnClickListener onClickListener;

    public DebugItemBean(@NonNull String title, View.OnClickListener onClickListener) {
        this.title = title;
        this.onClickListener = onClickListener;
    }

    public DebugItemBean(int type, @NonNull String title, View.OnClickListener onClickListener) {
        this(title, onClickListener);
        this.type = type;
    }
}
