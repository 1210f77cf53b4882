/*
 * Base for the privacy dialogs: the constructor builds an AlertDialog with the NormalDialog style
 * that swallows the back key, and show() asks the subclass for its content view and blocks outside
 * taps.
 */
package com.briretec.client.privacy.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.briretec.client.privacysecurity.R;

public abstract class StartupNoThemeDialog {

    private Context mContext;
    private Dialog mDialog = null;

    public StartupNoThemeDialog(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.NormalDialog);
        mDialog = builder.create();

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes the back key, so the dialog can only be left through its
                // buttons.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 禁用回退键
                    return true;
                }
                return false;
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    public abstract View getContentView(LayoutInflater layoutInflater);


    /**
     * Content is set after show() because an AlertDialog installs its own layout when first shown,
     * which would replace a view set earlier; the view is rebuilt on every call.
     */
    public void show() {
        mDialog.show();
        View view = getContentView(LayoutInflater.from(mContext));
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Skips dismissing only when the context is an Activity that is finishing; other contexts,
     * such as the ContextThemeWrapper PrivacyPolicyHandler passes, always dismiss.
     */
    public void dismiss() {
        Context context = getContext();
        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                mDialog.dismiss();
            }
        } else {
            mDialog.dismiss();
        }
    }
}
