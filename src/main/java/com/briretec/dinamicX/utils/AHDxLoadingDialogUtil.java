/*
 * Static front for a replaceable loading dialog: show, dismiss and isShowing forward to one shared
 * IAHDxLoadingDialog. It starts as DefaultDialog, which calls LoadingDialog's static methods,
 * until setLoadingDialogImp installs another. A null argument is ignored, so an implementation is
 * always present.
 */
package com.briretec.dinamicX.utils;

import android.content.Context;

import com.briretec.dinamicX.api.IAHDxLoadingDialog;
import com.briretec.dinamicX.dialog.LoadingDialog;

public class AHDxLoadingDialogUtil {

    private static IAHDxLoadingDialog iahDxLoadingDialog = new DefaultDialog();

    public static void show(Context context) {
        iahDxLoadingDialog.show(context);
    }

    public static void dismiss() {
        iahDxLoadingDialog.dismiss();
    }

    public static boolean isShowing() {
        return iahDxLoadingDialog.isShowing();
    }

    public static void setLoadingDialogImp(IAHDxLoadingDialog imp) {
        if (imp != null) {
            iahDxLoadingDialog = imp;
        }
    }

    public static class DefaultDialog implements IAHDxLoadingDialog{
        @Override
        public void show(Context context) {
            LoadingDialog.show(context);
        }

        @Override
        public void dismiss() {
            LoadingDialog.stop();
        }

        @Override
        public boolean isShowing() {
            return LoadingDialog.isDialogShowing();
        }
    }
}
