package com.taobao.selvodor.view;

import android.view.View;

/**
 * An empty or error view a screen shows over its content.
 */
public interface IExceptionalView {
    void showExceptionalView(View.OnClickListener listener);

    void hideExceptionalView();

    void destroy();
}
