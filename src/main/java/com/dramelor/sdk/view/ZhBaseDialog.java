package com.dramelor.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the SDK's small dialogs: shows the layout getLayoutId names and hands its root to
 * initview. A view named by getcanviewId (0: none) closes the dialog.
 */
public abstract class ZhBaseDialog extends Dialog {

    public ZhBaseDialog(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(root);
        if (getcanviewId() != 0) {
            root.findViewById(getcanviewId()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        initview(root);
    }

    public abstract int getLayoutId();

    public abstract int getcanviewId();

    public abstract void initview(View root);
}
