/*
 * Builds the dialog for one refused permission; the two constants are the which codes its listener
 * receives.
 */
package com.briretec.ahpermission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 根据某个权限，创建提示权限不被允许的dialog
 */
public interface IPermissionDialogFactory {

    public static final int DIALOG_BTH_LEFT = 100;
    public static final int DIALOG_BTH_RIGHT = 101;

    Dialog create(Activity activity, String permission, DialogInterface.OnClickListener onBthClickListener);
}
