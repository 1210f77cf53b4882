/*
 * Second-chance dialog shown after the user declines the first privacy dialog. Its positive button
 * re-shows the first dialog passed in, its negative button kills the app through ApplicationUtil,
 * and either way it dismisses itself. It cannot be closed by back or by tapping outside, so one of
 * the two buttons must be pressed. Its title embeds the application name.
 */
package com.briretec.inspect.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briretec.llm.assistant.R;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.utils.ApplicationUtil;

/**
 * 隐私协议弹窗
 */
public class PrivacyAgainDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "PrivacyPolicy";

    private Activity mActivity;
    /**
     * The first consent dialog to bring back; when null, the positive button only closes this
     * dialog.
     */
    private Dialog mPrivacyDialog;

    public PrivacyAgainDialog(@NonNull Activity context, Dialog dialog) {
        super(context);
        this.mActivity = context;
        this.mPrivacyDialog = dialog;
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.selvodor_privacy_positiveBtn) {
            //重新展示第一次同意弹框
            if (mPrivacyDialog != null) {
                mPrivacyDialog.show();
            }
        } else if (i == R.id.selvodor_privacy_negativeBtn) {
            // 退出APP
            ApplicationUtil.killApplication(mActivity);
        }
        // Reached after either button, so this dialog always closes, also after a kill request.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selvodor_privacy_again_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.briretec_aichat_shape_solid_corner12_fff);
        }
        findViewById(R.id.selvodor_privacy_positiveBtn).setOnClickListener(this);
        findViewById(R.id.selvodor_privacy_negativeBtn).setOnClickListener(this);
        TextView mPrivacyAgainTitle = findViewById(R.id.selvodor_privacy_again_title);
        // Formats the title resource with the application name as its single argument.
        String title = getContext().getString(R.string.selvodor_privacy_again_title, ApplicationUtil.getAppName(GlobalConfig.getApplication()));
        mPrivacyAgainTitle.setText(title);
    }
}
