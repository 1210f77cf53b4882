/*
 * Contract for a title bar view. It exposes its View and takes a title, colours, a background and
 * custom content. It controls back button and title visibility with int values, and reports option
 * menu clicks as an int id through OnOptionItemSelectedListener.
 */
package com.briretec.client.base.view;

import android.view.View;
import android.widget.RelativeLayout;

public interface IAHActionBar {
    void onBackPressed();

    void onCreateOptionsMenu(View... menu);

    void setActionBarBackground(int resId);

    void setActionBarBackgroundColor(int color);

    void setBackBtnColor(int color);

    void setBackBtnVisible(int visibility);

    void setCustomView(View view);

    void setCustomView(View view, RelativeLayout.LayoutParams layoutParams);

    void setOptionSelectedListener(OnOptionItemSelectedListener onOptionItemSelectedListener);

    void setTitle(int resId);

    void setTitle(String title);

    void setTitleColor(int titleColor);

    void setTitleVisible(int visibility);

    View getView();

    public interface OnOptionItemSelectedListener {
        void onOptionItemSelected(int id);
    }
}
