/*
 * Bottom dialog built from a layout supplied by the caller, which must contain the ids btn_left,
 * btn_right, dialog_title, dialog_hint and close_icon. Construction inflates the layout, sets the
 * window to full screen width, connects the three buttons to onClick, and by default does not
 * close on an outside touch. The left and right buttons notify the optional OnConfirmListener and
 * then dismiss, while the close icon only dismisses. The text setters ignore null, so the layout's
 * default text stays.
 */
package com.briretec.aichat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briretec.llm.assistant.main.R;

public class BottomDialog extends Dialog implements View.OnClickListener {
    /**
     * Assigned in initView during construction, so every text setter depends on that lookup having
     * found the view.
     */
    private TextView cancelBtn, confirmBtn;
    private TextView titleTv, contentTv;
    private OnConfirmListener listener;
    private Context context;

    /**
     * The public constructor always applies the BaseDialog style.
     */
    public BottomDialog(Context context, int contentLayout) {
        this(context, R.style.BaseDialog, contentLayout);
    }

    private BottomDialog(Context context, int theme, int contentLayout) {
        super(context, theme);
        this.context = context;
        // initView reads the context field, so it has to be assigned first.
        initView(contentLayout);
    }

    private void initView(int layout) {
        // 获取自定义的View
        View view = LayoutInflater.from(context).inflate(layout, null);
        cancelBtn = view.findViewById(R.id.btn_left);
        confirmBtn = view.findViewById(R.id.btn_right);
        titleTv = view.findViewById(R.id.dialog_title);
        contentTv = view.findViewById(R.id.dialog_hint);

        //设置Dialog的内容View
        setContentView(view);

        //设置弹窗属性
        int width = getWinWidth(context);
        int height = getWinHeight(context);

        //设置弹窗大小
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The width is the full screen width in pixels, and the y offset is set to the full screen
        // height.
        lp.width = width;
        lp.y = height;
        this.getWindow().setAttributes(lp);

        //关闭弹窗
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // The close icon must be present in the layout; it dismisses without calling the listener.
        View colseBtn = view.findViewById(R.id.close_icon);
        colseBtn.setOnClickListener(this);
        //此方法控制点击弹窗之外的地方是否可退出弹窗
        this.setCanceledOnTouchOutside(false);
    }

    public int getWinHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = wm.getDefaultDisplay().getHeight();
        return screenHeight;
    }

    public int getWinWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        return screenWidth;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs before dismiss, so it is called while the dialog is still showing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_right) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        } else if (view.getId() == R.id.btn_left) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (view.getId() == R.id.close_icon) {
            dismiss();
        }
    }

    /**
     * A null argument keeps the current text, while an empty string clears it.
     */
    public void setLeftBtnStr(String btnStr) {
        if (btnStr != null) {
            cancelBtn.setText(btnStr);
        }
    }

    public void setRightBtnStr(String btnStr) {
        if (btnStr != null) {
            confirmBtn.setText(btnStr);
        }
    }

    public void setTitleStr(String titleStr) {
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
    }

    public void setHintStr(String hintStr) {
        if (hintStr != null) {
            contentTv.setText(hintStr);
        }
    }

    /**
     * Only the left and right buttons report here; the close icon and an outside touch report
     * nothing.
     */
    public interface OnConfirmListener {
        void onCancel();

        void onConfirm();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Drops the context reference to release it; this does not dismiss the dialog.
     */
    public void onDestroy(){
        context = null;
    }
}
