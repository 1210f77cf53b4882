package com.briretec.client.base.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * The int setters pass values straight through; each implementation defines what they mean.
 */
public interface IAHActionBar {
    void onBackPressed();

    /**
     * Option views arrive as varargs, so zero views is a valid call.
     */
    void onCreateOptionsMenu(View... viewArr);

    void setActionBarBackground(int i);

    void setActionBarBackgroundColor(int i);

    void setBackBtnColor(int i);

    void setBackBtnVisible(int i);

    void setCustomView(View view);

    void setCustomView(View view, RelativeLayout.LayoutParams layoutParams);

    void setOptionSelectedListener(OnOptionItemSelectedListener onOptionItemSelectedListener);

    void setTitle(int i);

    void setTitle(String str);

    void setTitleColor(int i);

    void setTitleVisible(int i);

    View getView();

    public interface OnOptionItemSelectedListener {
        void onOptionItemSelected(int i);
    }
}
