/*
 * Builder collects a title, a message and two optional buttons, and create inflates the dialog
 * layout and binds them, so every setter must run before create. A button with null text is
 * hidden; a shown button calls its listener with the dialog and a button code, and the dialog
 * stays open unless the listener dismisses it.
 */
package com.taobao.selvodor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.common.R;

/**
 * A confirm dialog with a title, a message and a left and a right button; each button hands the
 * dialog to its listener, which decides whether to dismiss it.
 */
public class InspectionCustomDialog extends Dialog {

    public InspectionCustomDialog(Context context) {
        // Every instance uses the tc_dialogTheme style.
        super(context, R.style.tc_dialogTheme);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence leftText;
        private CharSequence rightText;
        private DialogInterface.OnClickListener leftListener;
        private DialogInterface.OnClickListener rightListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // The id is resolved at once, so the text is fixed at this call.
            this.message = context.getString(message);
            return this;
        }

        public Builder setLeftButton(int text, DialogInterface.OnClickListener listener) {
            // A text id of 0 means no button: it becomes null, and bind hides that side.
            return setLeftButton(text == 0 ? null : context.getString(text), listener);
        }

        public Builder setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.leftText = text;
            this.leftListener = listener;
            return this;
        }

        public Builder setRightButton(int text, DialogInterface.OnClickListener listener) {
            return setRightButton(text == 0 ? null : context.getString(text), listener);
        }

        public Builder setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.rightText = text;
            this.rightListener = listener;
            return this;
        }

        public InspectionCustomDialog create() {
            InspectionCustomDialog dialog = new InspectionCustomDialog(context);
            // The content view must be set before the lookups below; otherwise findViewById finds
            // nothing.
            dialog.setContentView(R.layout.selvodor_inspection_custom_dialog);
            ((TextView) dialog.findViewById(R.id.selvodor_dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.selvodor_dialog_message)).setText(message);
            // The left button reports BUTTON_NEGATIVE and the right BUTTON_POSITIVE, the codes a
            // stock AlertDialog gives its negative and positive buttons.
            bind(dialog, R.id.selvodor_dialog_left, leftText, leftListener, DialogInterface.BUTTON_NEGATIVE);
            bind(dialog, R.id.selvodor_dialog_right, rightText, rightListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        private static void bind(InspectionCustomDialog dialog, int id, CharSequence text, DialogInterface.OnClickListener listener, int which) {
            TextView button = dialog.findViewById(id);
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // The listener is captured now, so setting a new one on the Builder later does not
            // change this dialog; a null listener leaves the tap without effect.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
