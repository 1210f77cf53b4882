/*
 * Shows a popup with three actions for a saved history item: move into collection, remove, and
 * rename. Callers set the delete text and the hide flags before the dialog is first shown, because
 * onCreate reads them only once, when the views are built. Listeners are read when a tap happens,
 * so they can be set at any time before that. Each tap calls the matching listener if one is set
 * and then dismisses the dialog.
 */
package com.taobao.selvodor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briretec.llm.assistant.main.R;

/**
 * 收藏历史对话管理弹层
 */
public class CollectionHistoryOperationDialog extends Dialog  implements View.OnClickListener {
    private TextView deleteTv,renameTv;
    private TextView moveCollectionTv;
    /**
     * Replacement label for the remove action. While null, the layout's own text stays.
     */
    private String deleteStr;
    /**
     * The hide flags can only be turned on; no setter clears them.
     */
    private boolean hideMoveCollect;
    private boolean hideRename;
    private View.OnClickListener deleterListener;
    private View.OnClickListener moveCollectionListener;
    private View.OnClickListener renameListener;

    public CollectionHistoryOperationDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // dismiss runs even when no listener is set, so any of the three actions closes the
        // dialog.
        int reource_id = view.getId();
        if (reource_id == R.id.ah_aic_move_in_collection) {
            if (moveCollectionListener != null) {
                moveCollectionListener.onClick(view);
            }
            this.dismiss();
        } else if (reource_id == R.id.ah_aic_remove_collection) {
            if (deleterListener != null) {
                deleterListener.onClick(view);
            }
            this.dismiss();

        } else if (reource_id == R.id.ah_aic_rename) {
            if (renameListener != null) {
                renameListener.onClick(view);
            }
            this.dismiss();

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah_aic_collection_operation_dialog_layout);
        moveCollectionTv = (TextView) findViewById(R.id.ah_aic_move_in_collection);
        moveCollectionTv.setOnClickListener(this);
        deleteTv = (TextView) findViewById(R.id.ah_aic_remove_collection);
        deleteTv.setOnClickListener(this);
        renameTv = (TextView) findViewById(R.id.ah_aic_rename);
        renameTv.setOnClickListener(this);

        if (deleteStr != null) {
            deleteTv.setText(deleteStr);
        }
        if (hideMoveCollect) {
            moveCollectionTv.setVisibility(View.GONE);
        }
        if (hideRename) {
            renameTv.setVisibility(View.GONE);
        }

        Window window =getWindow();
        // The transparent window background leaves only the layout's own drawing visible around
        // the options.
        window.setBackgroundDrawableResource(R.drawable.transparent);

    }

    public void setDeleteText(String deleteStr) {
        this.deleteStr = deleteStr;
    }

    public void setHideMoveCollect() {
        this.hideMoveCollect = true;
    }
    public void setHideRename() {
        this.hideRename = true;
    }

    public void setDeleteListener(View.OnClickListener deleterListener) {
        this.deleterListener = deleterListener;
    }
    public void setMoveCollectionListener(View.OnClickListener moveCollectionListener) {
        this.moveCollectionListener = moveCollectionListener;
    }

    public void setRenameListener(View.OnClickListener renameListener) {
        this.renameListener = renameListener;
    }
}
