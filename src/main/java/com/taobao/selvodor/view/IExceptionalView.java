package com.taobao.selvodor.view;

import android.view.View;

/**
 * A page's empty or error view: the base screens show it over their content with a retry
 * listener, hide it when data arrives and destroy it when it is replaced.
 */
public interface IExceptionalView {
    void showExceptionalView(View.OnClickListener listener);

    void hideExceptionalView();

    void destroy();
}
