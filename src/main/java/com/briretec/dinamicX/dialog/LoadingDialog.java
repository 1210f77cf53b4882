/*
 * Keeps a single loading dialog in the static sDialog. The static show methods create and show it,
 * and stop tears it down. Showing a new dialog first dismisses any that is still on screen, and a
 * finishing Activity gets no dialog at all. The shown window does not dim what is behind it and
 * lets outside touches pass through. onDetachedFromWindow calls stop, so the static reference is
 * cleared when the window goes away.
 */
package com.briretec.dinamicX.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.briretec.dinamicX.R;

public class LoadingDialog extends Dialog {
    /**
     * The reference is shared by static methods; volatile makes a write from one thread visible to
     * readers on other threads.
     */
    private static volatile LoadingDialog sDialog;

    private LoadingDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.alih_dinamicx_dialog_loading);
    }



    public static boolean isDialogShowing() {
        try {
            if (sDialog != null) {
                return sDialog.isShowing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * sDialog is cleared in finally, so the reference is dropped even when dismiss throws.
     */
    public static void stop() {
        try {
            if (sDialog != null) {
                sDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDialog = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the loading view undimmed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 不拦截触摸事件
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    public static LoadingDialog show(Context context) {
        // The default is cancelable, so the back key can dismiss the dialog.
        return show(context, true);
    }

    public static LoadingDialog show(Context context, boolean cancelable) {
        try {
            // Instead of attaching a window to a finishing Activity, the method clears any old
            // dialog and returns null.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                stop();
                return null;
            }
            // The visible dialog is dismissed before its reference is replaced, so it is not left
            // on screen with no static handle to close it.
            if (null != sDialog && sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = new LoadingDialog(context);
            sDialog.setCancelable(cancelable);
            if (null != sDialog && !sDialog.isShowing()) {
                sDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the new dialog. If an exception was caught, it returns whatever sDialog held at
        // that point, which may be null.
        return sDialog;
    }
}
