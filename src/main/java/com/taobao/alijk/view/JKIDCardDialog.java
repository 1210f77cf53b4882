/*
 * A bottom dialog with its own ID-number keypad (digits 0–9, X, delete and confirm) that edits an
 * input field at its cursor, with every key handled by one click method. init inflates the layout,
 * keeps the system keyboard from appearing, and makes this dialog the click listener of each key.
 * setIdCard preloads text with the cursor at the end. After every key press, the registered
 * OnKeyClickListener receives the key typed and the full text. Delete and confirm report a null
 * key. A listener must be set before the first key is pressed.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.alijk.ui.R;
import com.taobao.ecoupon.view.BottomDialog;

import java.lang.reflect.Method;

public class JKIDCardDialog extends BottomDialog implements View.OnClickListener {

    private EditText mInput;
    private TextView mConfirm;

    private TextView mNum0;
    private TextView mNum1;
    private TextView mNum2;
    private TextView mNum3;
    private TextView mNum4;
    private TextView mNum5;
    private TextView mNum6;
    private TextView mNum7;
    private TextView mNum8;
    private TextView mNum9;
    private TextView mNumX;

    private ImageView mDelete;
    private OnKeyClickListener mListener;

    public JKIDCardDialog(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context){
        // The view is inflated with no parent and handed to initViewAutoHeight at the end, once
        // all keys are wired.
        View view = LayoutInflater.from(context).inflate(R.layout.selvodor_ui_id_card_dialog, null);

        mInput = (EditText) view.findViewById(R.id.selvodor_ui_input);

        // Hiding the soft input at the window level covers the dialog's window. The reflective
        // call below covers focus on the field itself.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Keep the system keyboard hidden so only the dialog's keypad is used
        try {
            // The method is looked up by name at run time. If the lookup or call fails, the
            // exception is only printed and the dialog still works with the field's default focus
            // behaviour.
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(mInput, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mConfirm = (TextView)view.findViewById(R.id.selvodor_ui_confirm);
        mConfirm.setOnClickListener(this);

        mNum0 = (TextView)view.findViewById(R.id.selvodor_ui_num_0);
        mNum0.setOnClickListener(this);

        mNum1 = (TextView)view.findViewById(R.id.selvodor_ui_num_1);
        mNum1.setOnClickListener(this);

        mNum2 = (TextView)view.findViewById(R.id.selvodor_ui_num_2);
        mNum2.setOnClickListener(this);

        mNum3 = (TextView)view.findViewById(R.id.selvodor_ui_num_3);
        mNum3.setOnClickListener(this);


        mNum4 = (TextView)view.findViewById(R.id.selvodor_ui_num_4);
        mNum4.setOnClickListener(this);


        mNum5 = (TextView)view.findViewById(R.id.selvodor_ui_num_5);
        mNum5.setOnClickListener(this);


        mNum6 = (TextView)view.findViewById(R.id.selvodor_ui_num_6);
        mNum6.setOnClickListener(this);


        mNum7 = (TextView)view.findViewById(R.id.selvodor_ui_num_7);
        mNum7.setOnClickListener(this);


        mNum8 = (TextView)view.findViewById(R.id.selvodor_ui_num_8);
        mNum8.setOnClickListener(this);

        mNum9 = (TextView)view.findViewById(R.id.selvodor_ui_num_9);
        mNum9.setOnClickListener(this);

        mNum0 = (TextView)view.findViewById(R.id.selvodor_ui_num_0);
        mNum0.setOnClickListener(this);

        mNumX = (TextView)view.findViewById(R.id.selvodor_ui_num_x);
        mNumX.setOnClickListener(this);

        mDelete = (ImageView)view.findViewById(R.id.selvodor_ui_delete);
        mDelete.setOnClickListener(this);

        // Only after every key is wired is the finished view passed to the base dialog.
        initViewAutoHeight(view);
    }

    public void setOnKeyClickListener(OnKeyClickListener listener){
        mListener = listener;
    }


    public void setIdCard(String code){
        mInput.setText(code);
        // Placing the cursor at the end makes the next key append. For example, setIdCard("1101")
        // leaves the cursor at 4.
        mInput.setSelection(mInput.length());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        Editable input = mInput.getText();
        // Start and end are equal when there is only a cursor and differ when a range is selected.
        // They are read before any edit, so inserts and deletes use the position at the moment of
        // the press.
        int start = mInput.getSelectionStart();
        int end = mInput.getSelectionEnd();

        // Stays null for delete and confirm, so neither inserts text, and the listener sees a null
        // key for both.
        String key = null;

        if (id == R.id.selvodor_ui_num_0) {
            key = "0";
        } else if (id == R.id.selvodor_ui_num_1) {
            key = "1";
        } else if (id == R.id.selvodor_ui_num_2) {
            key = "2";
        } else if (id == R.id.selvodor_ui_num_3) {
            key = "3";
        } else if (id == R.id.selvodor_ui_num_4) {
            key = "4";
        } else if (id == R.id.selvodor_ui_num_5) {
            key = "5";
        } else if (id == R.id.selvodor_ui_num_6) {
            key = "6";
        } else if (id == R.id.selvodor_ui_num_7) {
            key = "7";
        } else if (id == R.id.selvodor_ui_num_8) {
            key = "8";
        } else if (id == R.id.selvodor_ui_num_9) {
            key = "9";
        } else if (id == R.id.selvodor_ui_num_x) {
            key = "X";
        } else if (id == R.id.selvodor_ui_delete) {
            if (input != null && input.length() > 0) {
                // A selected range is removed as a whole. Otherwise the character before the
                // cursor is removed. For example, "123" with the cursor at 2 becomes "13". With
                // the cursor at 0 nothing changes.
                if (start != end) {
                    input.delete(start, end);
                } else if (start > 0) {
                    input.delete(start - 1, start);
                }
            }
        } else if (id == R.id.selvodor_ui_confirm) {
            // Confirm only dismisses. The listener is still called below with a null key and the
            // final text.
            dismiss();
        }

        if (key != null) {
            // The key goes in at the selection start. For example, "123" with the cursor at 2 and
            // key "X" becomes "12X3".
            input.insert(start, key);
        }

        mListener.onKeyClick(key, input.toString());
    }



    /**
     * Callback for the host, fired once per key press with the key ("0"–"9", "X" or null) and the
     * whole current text.
     */
    public interface OnKeyClickListener{
        public void onKeyClick(String key, String input);
    }
}
