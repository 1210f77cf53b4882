/*
 * Dialog that offers up to two saved email addresses plus an "add" option, reports the choice
 * through OnChooseEmail and then closes. The addresses are read from the "useremail" user
 * preference when initview runs. The click handlers call the listener without a null check, so
 * setOnChooseEmail must be called before the dialog can be tapped.
 */
package com.dramelor.sdk.view;

import app.util.PrefsStore;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dramelor.sdk.R;

/***
 * 邮箱数量选择
 */
public class Zh_Email_Choose extends ZhBaseDialog {
    public TextView tv0, tv1, tv2, tv_add;
    public OnChooseEmail onChooseEmail;

    @Override
    public int getLayoutId() {
        return R.layout.zh_mail_choose;
    }

    public Zh_Email_Choose(Context context) {
        super(context);
    }

    @Override
    public int getcanviewId() {
        return 0;
    }

    @Override
    public void initview(View decorView) {
        tv0 = (TextView) decorView.findViewById(R.id.email0);
        tv1 =  (TextView) decorView.findViewById(R.id.email1);
        tv_add = (TextView) decorView.findViewById(R.id.email_add);

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports an empty string, so the listener can tell "add" apart from a saved
                // address.
                onChooseEmail.onChooseEmail("");
                dismiss();
            }
        });
        // A comma-separated list, of which only the first two entries are shown. "" gives no
        // entries, and "," splits to none, because trailing empty strings are dropped.
        final String useremail = PrefsStore.getInstance().getUserString("useremail");
        final String[] arrEmial = useremail.isEmpty() ? new String[0] : useremail.split(",");

        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no saved address a tap only closes the dialog; the guard keeps the index in
                // range.
                if (arrEmial.length > 0) {
                    onChooseEmail.onChooseEmail(arrEmial[0]);
                }
                dismiss();

            }
        });

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second row reports an address only if at least two were saved.
                if (arrEmial.length > 1) {
                    onChooseEmail.onChooseEmail(arrEmial[1]);
                }
                dismiss();
            }
        });
        // Visibility follows the count: with none, both address rows are hidden and only "add" is
        // left; with one, the second row is hidden.
        if (arrEmial.length == 0) {
            tv0.setVisibility(View.GONE);
            tv1.setVisibility(View.GONE);
        } else if (arrEmial.length == 1) {
            tv0.setText(arrEmial[0]);
            tv1.setVisibility(View.GONE);
        } else if (arrEmial.length >= 2) {
            tv0.setText(arrEmial[0]);
            tv1.setText(arrEmial[1]);
        }
    }

    public void setOnChooseEmail(OnChooseEmail onChooseEmail) {

        this.onChooseEmail = onChooseEmail;
    }

    public interface OnChooseEmail {
        void onChooseEmail(String email);
    }
}
