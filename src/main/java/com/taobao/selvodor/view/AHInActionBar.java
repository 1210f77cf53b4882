/*
 * Action bar variant that keeps the parent action bar behaviour but inflates its own layout
 * resource. The two shorter constructors chain to the three-argument one with null attributes and
 * a style of -1.
 */
package com.taobao.selvodor.view;

import android.content.Context;
import android.util.AttributeSet;

import com.briretec.client.view.AHDefaultActionBar;
import com.briretec.llm.assistant.main.R;

public class AHInActionBar extends AHDefaultActionBar {

    public AHInActionBar(Context context) {
        this(context, null);
    }

    public AHInActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AHInActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ah_in_actionbar_layout;
    }
}
