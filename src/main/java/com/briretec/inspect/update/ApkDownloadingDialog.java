/*
 * Shows APK download progress in a dialog with a progress bar and a percent label, both looked up
 * once at construction. updateProgress drives both views together from a single integer.
 */
package com.briretec.inspect.update;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briretec.llm.assistant.R;

public class ApkDownloadingDialog extends Dialog {

    private View rootView;

    private ProgressBar progressBar;

    private TextView progressText;

    public ApkDownloadingDialog(Context context, boolean cancelable) {
        this(context, R.style.BaseDialog, cancelable);
    }

    /**
     * cancelable only controls whether touching outside the dialog closes it.
     */
    public ApkDownloadingDialog(Context context, int themeResId, boolean cancelable) {
        super(context, themeResId);
        setCanceledOnTouchOutside(cancelable);
        init(context);
    }

    private void init(Context context) {
        rootView =  LayoutInflater.from(context).inflate(R.layout.ah_apk_downloading_dialog_layout, null);
        progressBar = rootView.findViewById(R.id.upgrade_downloading_progress);
        progressText = rootView.findViewById(R.id.upgrade_downloading_progress_text);
        setContentView(rootView);

    }

    /**
     * The bar and the label get the same value, so 42 sets bar position 42 and the label "42%".
     * The value is not clamped here, so the label shows it as given.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }
}
