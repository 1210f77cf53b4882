/*
 * Builds its one tappable row in code, with no layout file, and reports the tap through a single
 * replaceable listener.
 */
package com.taobao.ecoupon.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

/** The gallery's "save picture" choice; tapping it hands on to the listener and closes. */
public class JKSavePictureDialog extends Dialog {
    public interface SavePictureListener {
        void savePic();
    }

    private SavePictureListener mListener;

    public JKSavePictureDialog(Activity activity) {
        super(activity);
        TextView save = new TextView(activity);
        save.setText("保存图片");
        save.setGravity(Gravity.CENTER);
        // At least 48 density-independent pixels tall, computed as 48 times the screen density, so
        // 144 pixels at density 3.
        save.setMinHeight((int) (48 * activity.getResources().getDisplayMetrics().density));
        save.setOnClickListener(v -> {
            dismiss();
            // Without a listener, the tap only dismisses the dialog.
            if (mListener != null) {
                mListener.savePic();
            }
        });
        setContentView(save);
    }

    public void setmListener(SavePictureListener listener) {
        mListener = listener;
    }
}
