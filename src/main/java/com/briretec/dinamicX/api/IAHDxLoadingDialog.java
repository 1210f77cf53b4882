/*
 * Host-provided loading indicator that can be shown in a Context, queried and dismissed.
 */
package com.briretec.dinamicX.api;

import android.content.Context;

public interface IAHDxLoadingDialog {
    void dismiss();
    boolean isShowing();
    void show(Context context);
}
