package com.taobao.selvodor.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * The action bar the selvodor screens show as their support action bar's custom view.
 */
public interface CustomActionBar {

    /** Reports the id of the option menu item that was tapped. */
    interface OnOptionItemSelectedListener {
        void onOptionItemSelected(int itemId);
    }

    /** Style a screen asks for; the bars apply the style registered in ConfigFactory. */
    enum Style {
    }

    View getView();

    void onBackPressed();

    void onCreateOptionsMenu(View... menu);

    void onCreateOptionsMenu(MenuItem... menu);

    void setOptionSelectedListener(OnOptionItemSelectedListener listener);

    void setActionBarBackground(int resId);

    void setActionBarBackgroundColor(int color);

    void setActionBarStyle(Style style);

    void setTitle(int resId);

    void setTitle(String title);

    void setTitleColor(int color);

    void setTitleVisible(int visibility);

    void setBackBtnVisible(int visibility);

    void setBackBtnColor(int color);

    void setCustomView(View view, RelativeLayout.LayoutParams params);

    void showMessageMenu();

    void hideMessageMenu();
}
