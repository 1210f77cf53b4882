/*
 * Holds a context, an edit mode and two listeners for a table of search conditions. SearchContent
 * pairs an operator code with text. The constructor stores only the context; the other fields keep
 * their defaults until they are assigned elsewhere.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class ListLayout extends TableLayout {
    /**
     * Values for mode; the field starts at 0, which is MODE_ADD.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_MODIFY = 1;
    public Context mContext;
    //view的ID，在添加新条件的时候用
    public int mConvertViewId;
    //当前窗口的编辑模式。
    public int mode;
    //字段的Listener。当选择一个字段的时候，应该处理其对应的关联和运算符
    public MySpinner.OnItemSelectedListener mFieldClickListener;
    //关联的click listener。当选择一个关联的时候，应该调用addItem添加一个条件项
    public MySpinner.OnItemSelectedListener mRelateClickListener;
    //一开始显示的条件的数量
    public int initialCount=3;
    //搜索对象
    public static class SearchContent {
        public int operator;
        public String content;
    }

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

}
