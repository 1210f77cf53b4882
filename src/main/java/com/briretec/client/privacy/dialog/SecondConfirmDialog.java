/*
 * Confirmation dialog with yes and no buttons whose title includes the app's label; it only
 * reports the answer through SecondConfirmCallback, and PrivacyPolicyHandler decides what each
 * answer does.
 */
package com.briretec.client.privacy.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briretec.client.privacysecurity.R;

public class SecondConfirmDialog extends StartupNoThemeDialog {

    public SecondConfirmDialog(Context context, SecondConfirmCallback callback) {
        super(context);
        mCallback = callback;
    }

    public interface SecondConfirmCallback {
        void onResult(boolean confirmed);
    }


    private SecondConfirmCallback mCallback;

    /**
     * Loads the label resource id from the app's package info; if the label has no resource id or
     * any lookup throws, an empty string is returned, so the title still formats.
     */
    private String getAppName() {
        try {
            PackageInfo packageInfo = getContext().getApplicationContext().getPackageManager()
                    .getPackageInfo(getContext().getApplicationContext().getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return getContext().getResources().getString(labelRes);
        }catch (Exception e) {
        }
        return "";
    }

    @Override
    public View getContentView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.privacy_license_second_confirm,null);
        TextView notAgree = view.findViewById(R.id.no);
        notAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No reports false after dismissing; yes below does the same with true.
                dismiss();
                if (mCallback != null) {
                    mCallback.onResult(false);
                }
            }
        });
        TextView agree = view.findViewById(R.id.yes);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onResult(true);
                }
            }
        });

        TextView title = view.findViewById(R.id.title);
        // The app label fills the placeholder of privacy_license_second_dialog_title.
        title.setText(getContext().getString(R.string.privacy_license_second_dialog_title, getAppName()));
        return view;
    }
}
