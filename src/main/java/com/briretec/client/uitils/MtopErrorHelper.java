/*
 * Reports a request error to the user together with the full stack trace of its throwable. The
 * trace is rendered into a string, escaped for HTML and shown with the message in a dialog on the
 * top activity of PageStack. When there is no activity or it is finishing, a long centered toast
 * with the title, the message and the plain trace is shown instead.
 */
package com.briretec.client.uitils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.briretec.client.basecore.R;
import com.briretec.client.global.PageStack;
import com.taobao.selvodor.GlobalConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Mtop接口出错提示
 */

public class MtopErrorHelper {

    /**
     * Appended with StringBuilder.append(int), so the font tag carries the decimal value -65536.
     */
    private final static int COLOR_RED = 0xFFFF0000;

    /**
     * Prints the trace into an in-memory writer; the finally block closes the PrintWriter even if
     * printing throws.
     */
    private static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();

        PrintWriter printWriter = new PrintWriter(writer);
        try {
            throwable.printStackTrace(printWriter);

            return writer.toString();
        } finally {
            printWriter.close();
        }
    }

    public static void showErrorTip(final String errInfo, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color='").append(COLOR_RED).append("'>");
        sb.append(errInfo);
        sb.append("</font><br/>");
        // The trace is escaped so that text such as <init> is not read as a tag, and its newlines
        // become <br/> because HTML ignores line breaks.
        sb.append(TextUtils.htmlEncode(getStackTrace(throwable)).replace("\n", "<br/>"));
        Activity activity = PageStack.getInstance().getTopActivity();
        // A dialog needs a live activity window, so this falls back to a toast on the application
        // context.
        if(activity == null || activity.isFinishing()) {
            showToastTip(errInfo, throwable);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ahbase_mtop_error_title)
                .setMessage(Html.fromHtml(sb.toString()))
                .setNegativeButton(R.string.ahbase_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    private static void showToastTip(String errInfoMsg, Throwable throwable) {
        Resources resources = GlobalConfig.getApplication().getResources();
        String errTitle = resources.getString(R.string.ahbase_mtop_error_title);
        String traceMessage = getStackTrace(throwable);
        String message = errTitle + "\n" + errInfoMsg + "\n" + traceMessage;
        Toast toast = Toast.makeText(GlobalConfig.getApplication(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
