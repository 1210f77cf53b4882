/*
 * Builds and shows the app's dialogs and toasts. Dialog helpers either wrap the stylized alert
 * builder from HoloAlertBuilderFactory or build plain Android dialogs, and most showDialog
 * overloads go through createDialog for their default button labels. Every toast path ends in
 * showToast(String, int). That method posts a ToastShower to a handler bound to the main looper,
 * which drops empty text or negative durations, cancels the previous toast and keeps the new one
 * in the shared theToast field. As a result, a new toast replaces the old one rather than queueing
 * behind it.
 */
package com.taobao.selvodor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.common.R;
import com.taobao.diandian.util.StringUtils;

public class MessageUtils {
    /**
     * Most recent toast; it is read and written only inside mHandler, so it is touched on the main
     * thread alone.
     */
    private static Toast theToast;
    /**
     * Message code that mHandler checks; messages with other codes get no toast handling.
     */
    private static final int SHOW_TOAST = 1;

    /**
     * A message id of zero or less falls back to the default confirm or cancel string resource.
     * The negative button appears only when negativeListener is non-null, while the positive
     * button is always added, even with a null listener. The returned dialog is not yet shown.
     */
    public static AlertDialog createDialog(Context context, String title,
                                           CharSequence msg,
                                           int positiveMsgid, DialogInterface.OnClickListener positiveListener,
                                           int negativeMsgid, DialogInterface.OnClickListener negativeListener) {
        HoloAlertBuilderFactory.StylizedAlertBuilder builder = HoloAlertBuilderFactory.createStylizedBuilder(context);
        //"取消"
        if (negativeListener != null)
            builder.setNegativeButton(negativeMsgid <= 0 ? R.string.ddt_cancel : negativeMsgid, negativeListener);
        //"确定"
        builder.setPositiveButton(positiveMsgid <= 0 ? R.string.ddt_confirm : positiveMsgid, positiveListener);
        // The title is set only when non-empty, so a null or empty title leaves the dialog without
        // one.
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        AlertDialog dialog = builder.create();
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Spinner-style progress dialog whose text comes from a string resource; it is made
     * cancelable, unlike the String overload further down.
     */
    public static ProgressDialog getProgressDialog(Context context, int msgid) {
        ProgressDialog progressdialog = new ProgressDialog(context);
        progressdialog.setMessage(context.getString(msgid));
        progressdialog.setIndeterminate(true);
        progressdialog.setCancelable(true);
        return progressdialog;
    }

    /**
     * Progress dialog with the app's own layout and theme; it cannot be cancelled by the user, so
     * the caller must dismiss it.
     */
    public static Dialog onCreateDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context, R.style.tc_dialogTheme);
        // The content view must be set before findViewById, otherwise the message view cannot be
        // found.
        dialog.setContentView(R.layout.ah_app_progress_dialog);
        TextView loadmsg = (TextView) dialog.findViewById(R.id.progress_dialog_message);
        loadmsg.setText(msg);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * One listener handles both buttons, so it must tell them apart by its which argument
     * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void showCustomDialog(Context context, String title, View view, String posBtnTxt
            , String negBtnTxt, DialogInterface.OnClickListener listener, boolean cancelable) {
        final HoloAlertBuilderFactory.StylizedAlertBuilder builder =
                HoloAlertBuilderFactory.createStylizedBuilder(context);
        builder.setTitle(title)
                .setView(view)
                .setPositiveButton(posBtnTxt, listener)
                .setCancelable(cancelable);
        // Null or empty negative text gives a single-button dialog.
        if (!TextUtils.isEmpty(negBtnTxt)) {
            builder.setNegativeButton(negBtnTxt, listener);
        }
        builder.create().show();
    }

    public static void showCustomeDialog(Context context, String title, int viewResID, String posBtnTxt
            , String negBtnTxt, DialogInterface.OnClickListener listener, boolean cancelable) {
        // Inflated without a parent, so layout params on the resource's root view are not applied.
        View view = LayoutInflater.from(context).inflate(viewResID, null);
        showCustomDialog(context, title, view, posBtnTxt, negBtnTxt, listener, cancelable);
    }


    public static void showDialog(Context context, String title, String msg, android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
        // Uses the default confirm and cancel labels; the cancel button appears only when
        // negativeListener is non-null.
        AlertDialog dialog = createDialog(context, title, msg, R.string.ddt_confirm, positiveListener, R.string.ddt_cancel, negativeListener);
        dialog.show();
    }

    public static final void showToast(int msgResID, int time) {
        // Resolved through the application context so the caller needs no Context; time is a Toast
        // duration such as Toast.LENGTH_SHORT or LENGTH_LONG.
        String toastS = GlobalConfig.getApplication().getApplicationContext().getString(msgResID);
        showToast(toastS, time);
    }

    public static void showDialog(Context context, String title, String msg, int positiveMsgid, int negativeMsgid,
                                  android.content.DialogInterface.OnClickListener positiveListener,
                                  android.content.DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = createDialog(context, title, msg, positiveMsgid, positiveListener, negativeMsgid, negativeListener);
        dialog.show();
    }

    /**
     * The context argument is ignored; the toast always uses the application context and
     * LENGTH_LONG.
     */
    public static final void showToast(Context context, String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    /**
     * Callable from any thread: the text and duration travel in a ToastShower to the main-looper
     * handler, which creates and shows the toast there.
     */
    public static final void showToast(String msg, int time) {
        mHandler.obtainMessage(SHOW_TOAST, new ToastShower(msg, time)).sendToTarget();
    }

    /**
     * Carries one toast request as the message object; its fields are read only by mHandler.
     */
    public static class ToastShower {
        String toastStrin;
        int time;

        public ToastShower(String toastStrin, int time) {
            super();
            this.toastStrin = toastStrin;
            this.time = time;
        }
    }

    /**
     * Declared after the methods that use it, but initialised while the class loads, before any
     * static method can run.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Normal callback and handleMessage dispatch run first; the toast logic below runs in
            // addition to them, not instead.
            super.dispatchMessage(msg);
            if (msg.what == SHOW_TOAST) {
                ToastShower toastS = (ToastShower) msg.obj;
                if (toastS != null) {
                    // Empty text or a negative duration drops the request silently; for example,
                    // showToast("", 1) shows nothing.
                    if (TextUtils.isEmpty(toastS.toastStrin) || toastS.time < 0) {
                        return;
                    }
                    // Cancelling the previous toast first makes the new message replace the old
                    // one instead of waiting for it to expire.
                    if (theToast != null) {
                        try {
                            theToast.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        theToast = null;
                    }
                    // Built with the application context, whichever screen asked for it.
                    theToast = Toast.makeText(GlobalConfig.getApplication().getApplicationContext(), toastS.toastStrin, toastS.time);
                    theToast.show();
                }
            }
        }
    };

    /**
     * Unlike the resource-id overload, cancelable is not set here, so it stays at ProgressDialog's
     * default.
     */
    public static ProgressDialog getProgressDialog(Context context, String msg) {
        ProgressDialog progressdialog = new ProgressDialog(context);
        progressdialog.setMessage(msg);
        progressdialog.setIndeterminate(true);
        return progressdialog;
    }

    public static void showDialog(Context context,
                                  String title,
                                  String msg,
                                  android.content.DialogInterface.OnClickListener positiveListener,
                                  int positiveMsgId,
                                  boolean isCancel) {

        // With isCancel, a cancel button that only dismisses the dialog is added, and a
        // negativeMsgid of 0 selects the default cancel label. Without isCancel the listener is
        // null, so createDialog adds no cancel button.
        AlertDialog dialog = createDialog(context, title, msg, positiveMsgId, positiveListener, 0, isCancel ? new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        } : null);
        dialog.show();
    }

    public static void showDialog(Context context,
                                  String title,
                                  String msg,
                                  android.content.DialogInterface.OnClickListener positiveListener,
                                  boolean isCancel) {
        // The positive button uses the default confirm label.
        showDialog(context, title, msg, positiveListener, R.string.ddt_confirm, isCancel);
    }

    public static final void showToast(int msgResID) {
        String toastS = GlobalConfig.getApplication().getApplicationContext().getString(msgResID);
        // Goes through showToast(String), so an empty resolved string becomes the fallback text.
        showToast(toastS);
    }

    public static final void showToast(String msg) {

        // Null or whitespace-only text is replaced with a fixed fallback message, which is then
        // shown with LENGTH_LONG.
        showToast(GlobalConfig.getApplication().getApplicationContext(), msg == null || StringUtils.isEmpty(msg.trim()) ? "网络连接失败，请稍候再试" : msg);
    }

}
