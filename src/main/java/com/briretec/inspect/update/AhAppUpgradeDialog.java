/*
 * Builds the upgrade prompt from an inflated layout holding a description text, a later button
 * inside its own frame, and an upgrade button. Callers set texts and click listeners through
 * setters after construction. The views are looked up once in init, so every setter depends on the
 * constructor having run. Any call to dismiss() is reported afterwards to an optional listener.
 */
package com.briretec.inspect.update;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briretec.llm.assistant.R;

/**
 * 升级dialog
 */

public class AhAppUpgradeDialog extends Dialog {


    private View rootView;

    private TextView mLaterBtn;

    private TextView mUpgradeBtn;

    private TextView mUpgradeText;

    private FrameLayout laterLayout;

    private Context mContext;

    /**
     * Optional; when null, dismissal is not reported to anyone.
     */
    private IDismissListener dismissListener;



    public AhAppUpgradeDialog(Context context) {
        this(context, false);
    }

    public AhAppUpgradeDialog(Context context, boolean cancelable) {
        this(context, R.style.BaseDialog, cancelable);
    }

    /**
     * Both shorter constructors end here with the BaseDialog style; the one-argument form turns
     * off closing on an outside touch.
     */
    public AhAppUpgradeDialog(Context context, int themeResId, boolean cancelable) {
        super(context, themeResId);
        mContext = context;
        setCanceledOnTouchOutside(cancelable);
        init(context);
    }

    /**
     * Inflates without a parent view and keeps the four views that the setters later change, so
     * those ids must exist in this layout.
     */
    private void init(Context context) {
        rootView =  LayoutInflater.from(mContext).inflate(R.layout.ah_app_upgrade_dialog_layout, null);
        mLaterBtn = (TextView)rootView.findViewById(R.id.later_btn);
        mUpgradeBtn = (TextView)rootView.findViewById(R.id.upgrade_btn);
        laterLayout = (FrameLayout)rootView.findViewById(R.id.later_layout);
        mUpgradeText = (TextView)rootView.findViewById(R.id.upgrade_des);
        setContentView(rootView);
    }

    /**
     * The listener runs after the superclass dismiss, so the dialog is already closing when it is
     * told. It fires for every dismiss() call, including ones made by the button handlers.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDialogDismiss();
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        mLaterBtn.setOnClickListener(cancelListener);
    }

    /**
     * Null or empty text leaves the layout's own label in place; setConfirmText follows the same
     * rule.
     */
    public void setCancelText(String cancelText) {
        if (!TextUtils.isEmpty(cancelText)) {
            mLaterBtn.setText(cancelText);
        }
    }

    public void setConfirmListener(View.OnClickListener listener) {
        mUpgradeBtn.setOnClickListener(listener);
    }

    public void setConfirmText(String confirmText) {
        if (!TextUtils.isEmpty(confirmText)) {
            mUpgradeBtn.setText(confirmText);
        }
    }

    public void setDismissListener(IDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Toggles the frame around the later button rather than the button itself; GONE means the
     * frame takes no space.
     */
    public void setLaterBtnVisible (boolean show) {
        if (show) {
            laterLayout.setVisibility(View.VISIBLE);
        } else {
            laterLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Semicolons become line breaks, so "Fix A;Fix B" shows as two lines. Null or empty input
     * keeps the current text.
     */
    public void setUpgradeText(String text) {
        if (!TextUtils.isEmpty(text)) {
            text = text.replace(";","\n");
            mUpgradeText.setText(text);
        }
    }

    public interface IDismissListener {
        public void onDialogDismiss();
    }
}
