/*
 * Shows a custom dialog with an icon, title, description and two buttons, built from one layout.
 * Each button tap is turned into a single listener call carrying
 * IPermissionDialogFactory.DIALOG_BTH_LEFT or DIALOG_BTH_RIGHT as the which code, and the tap is
 * logged. Setters fill the views but skip null or zero arguments, so the layout's defaults remain.
 */
package com.briretec.ahpermission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 权限提示对话框
 */
public class AhPermissionDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ImageView iconImg;
    private TextView  titleTv;
    private TextView  descTv;
    private TextView  leftBtnTv;
    private TextView  rightBtnTv;

    private View rootView;

    /**
     * Receives this dialog and a DIALOG_BTH_* code; while it is null, taps do nothing and are not
     * logged.
     */
    private DialogInterface.OnClickListener onBthClickListener;

    public AhPermissionDialog(@NonNull Context context) {
        // Uses the library's own dialog style when no theme is given.
        this(context, R.style.AHPermissionDialog);
    }

    public AhPermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        init(context);
    }

    private void init(Context context) {
        // The view lookups below only work after setContentView, so this order must be kept.
        rootView = LayoutInflater.from(context).inflate(R.layout.ah_permisson_dialog_layout, null);
        setContentView(rootView);


        leftBtnTv = (TextView) findViewById(R.id.permisson_cancel);
        leftBtnTv.setOnClickListener(this);

        rightBtnTv = (TextView) findViewById(R.id.permisson_opensetting);
        rightBtnTv.setOnClickListener(this);

        titleTv = (TextView) findViewById(R.id.permission_title);
        descTv = (TextView) findViewById(R.id.permission_description);
        iconImg = (ImageView) findViewById(R.id.permission_icon);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onClick(View view) {
        // The cancel view maps to the left code and the open-setting view maps to the right code;
        // a tap on any other view is ignored.
        if (view.getId() == R.id.permisson_cancel) {
            if (onBthClickListener != null) {
                onBthClickListener.onClick(this, IPermissionDialogFactory.DIALOG_BTH_LEFT);
                PermissionMonitorUtil.log("dialog left button clicked", "callback called", null);
            }
        } else if (view.getId() == R.id.permisson_opensetting) {
            if (onBthClickListener != null) {
                onBthClickListener.onClick(this, IPermissionDialogFactory.DIALOG_BTH_RIGHT);
                PermissionMonitorUtil.log("dialog right button clicked", "callback called", null);
            }
        }
    }

    /**
     * A String argument picks this overload over Dialog's CharSequence one, so the text goes into
     * the layout's title view rather than the window title.
     */
    public void setTitle(String title) {
        if (title != null) {
            titleTv.setText(title);
        }
    }

    public void setDescription(String desc) {
        if (desc != null) {
            descTv.setText(desc);
        }
    }

    /**
     * Zero is treated as "no resource" and leaves the current image.
     */
    public void setIcon(int drawableId) {
        if (drawableId != 0) {
            iconImg.setImageResource(drawableId);
        }
    }

    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            iconImg.setImageDrawable(drawable);
        }
    }

    public void setLeftBtnText(String text) {
        if (text != null) {
            leftBtnTv.setText(text);
        }
    }

    public void setRightBtnText(String text) {
        if (text != null) {
            rightBtnTv.setText(text);
        }
    }

    public void setOnBthClickListener(DialogInterface.OnClickListener listener) {
        onBthClickListener = listener;
    }
}
