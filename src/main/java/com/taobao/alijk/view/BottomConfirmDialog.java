/*
 * Shows a bottom dialog with a title and confirm and cancel buttons, inflating its layout once in
 * the constructor and passing it to initViewAutoHeight. Button clicks go to listeners that the
 * caller sets after construction.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.alijk.common.R;

public class BottomConfirmDialog extends BottomDialog {

    private TextView mTitleTv;
    private DialogInterface.OnClickListener mCancelListener;
    private DialogInterface.OnClickListener mConfirmListener;

    public BottomConfirmDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.selvodor_common_bottom_confirm_dialog, null);
        mTitleTv = (TextView) view.findViewById(R.id.selvodor_common_title);
        view.findViewById(R.id.selvodor_common_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it can be set or replaced at any point
                // after construction; confirm passes 1 as the which argument.
                mConfirmListener.onClick(BottomConfirmDialog.this, 1);
            }
        });
        view.findViewById(R.id.selvodor_common_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel passes 0, so a single listener set for both buttons can tell them apart.
                mCancelListener.onClick(BottomConfirmDialog.this, 0);
            }
        });
        initViewAutoHeight(view);
    }

    public void setTitle(String title) {
        // mTitleTv exists from the constructor on, so the title can be set before the dialog is
        // shown.
        mTitleTv.setText(title);
    }

    public void setOnCancelListener(DialogInterface.OnClickListener listener) {
        mCancelListener = listener;
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        mConfirmListener = listener;
    }

}
