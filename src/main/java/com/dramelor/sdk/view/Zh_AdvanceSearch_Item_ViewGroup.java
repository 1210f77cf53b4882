/*
 * Container that stacks advanced-search rows and, after every add or remove, calls onAddFromParent
 * on each child so that only the row now last hides its connector. Each child must be a
 * Zh_AdvanceSearch_Item_View, because refreshView casts every child. The list field is only stored
 * and returned here.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dramelor.sdk.entry.SearchFiled;

import java.util.List;

public class Zh_AdvanceSearch_Item_ViewGroup extends LinearLayout {
    public Zh_AdvanceSearch_Item_ViewGroup(Context context) {
        super(context);
    }

    public Zh_AdvanceSearch_Item_ViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Zh_AdvanceSearch_Item_ViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 刷新所有子项
     */
    private void refreshView() {
        // Every row is refreshed, not only the changed one, because an add or remove changes which
        // row is last.
        for (int i = 0; i < getChildCount(); i++) {
            Zh_AdvanceSearch_Item_View child = (Zh_AdvanceSearch_Item_View) getChildAt(i);
            child.onAddFromParent();
        }
    }

    /**
     * 确保增加删除时调用刷新
     */
    public void add_Zh_AdvanceSearch_Item_View(Zh_AdvanceSearch_Item_View item_view) {
        // The new row is appended at the end, so it becomes the last row and the one before it
        // gets its connector back.
        addView(item_view);
        refreshView();

    }

    public void Remove_Zh_AdvanceSearch_Item_View() {
        // Removes the last row, so it expects at least one row to be present.
        removeViewAt(getChildCount() - 1);
        refreshView();
    }

    public List<SearchFiled> list;

    public List<SearchFiled> getList() {
        return list;
    }

    public void setList(List<SearchFiled> list) {
        this.list = list;
    }
}
