/*
 * Shows a small popup with a move button and a delete button; a click on either runs the caller's
 * optional listener and then closes the dialog. Callers set the delete label, single-button mode
 * and both listeners before the dialog is first shown, because onCreate reads deleteStr and
 * oneBtnState only once while building its views. In single-button mode the move button and the
 * divider are hidden, leaving only the delete action.
 */
package com.taobao.selvodor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briretec.llm.assistant.main.R;

public class CollectionHistoryDeleteDialog extends Dialog implements View.OnClickListener {
    private TextView moveCollectionTv;
    private TextView deleteTv;
    private View.OnClickListener moveCollectionListener;
    private View.OnClickListener deleterListener;
    private View dividerView;
    /**
     * Null keeps the delete button's text from the layout; a non-null value replaces it when the
     * views are built.
     */
    private String deleteStr;
    /**
     * When true, onCreate hides the move button and the divider; nothing clears it again.
     */
    private boolean oneBtnState;

    public CollectionHistoryDeleteDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah_aic_collection_delete_dialog_layout);
        moveCollectionTv = (TextView) findViewById(R.id.ah_aic_move_in_collection);
        moveCollectionTv.setOnClickListener(this);
        dividerView = findViewById(R.id.divider);
        deleteTv = (TextView) findViewById(R.id.ah_aic_remove_collection);
        deleteTv.setOnClickListener(this);
        if (deleteStr != null) {
            deleteTv.setText(deleteStr);
        }
        if (oneBtnState) {
            dividerView.setVisibility(View.GONE);
            moveCollectionTv.setVisibility(View.GONE);
        }
        // The window's default background is replaced with a transparent drawable, so only the
        // layout's own drawing shows.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);
    }

    /**
     * This only takes effect if called before onCreate runs, since visibility is applied there and
     * not here.
     */
    public void setOneBtnWork() {
        oneBtnState = true;
    }

    /**
     * Like setOneBtnWork, this must come before the dialog is first shown; changing it later does
     * not update the button's text.
     */
    public void setDeleteText(String deleteStr) {
        this.deleteStr = deleteStr;
    }

    public void setMoveCollectionListener(View.OnClickListener listener) {
        this.moveCollectionListener = listener;
    }

    public void setDeleteListener(View.OnClickListener listener) {
        this.deleterListener = listener;
    }

    /**
     * Buttons are told apart by view id, and clicks from any other view do nothing. A missing
     * listener is skipped, but the dialog is still dismissed, so either button always closes it
     * after any action has run.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ah_aic_move_in_collection) {
            if (moveCollectionListener != null) {
                moveCollectionListener.onClick(v);
            }
            dismiss();
        } else if(id == R.id.ah_aic_remove_collection){
            if (deleterListener != null) {
                deleterListener.onClick(v);
            }
            dismiss();
        }
    }
}
