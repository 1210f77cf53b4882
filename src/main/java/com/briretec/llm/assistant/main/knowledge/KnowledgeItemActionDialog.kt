/*
 * Bottom action menu for a knowledge item offering up to three actions (copy to, rename and
 * delete), each shown only when its setter was called. The setters record a flag and a listener.
 * onCreate reads those flags once to set each row's visibility and routes every row's click to
 * this dialog's onClick, which calls the stored listener and then dismisses. The setters must
 * therefore be called before the dialog is first shown.
 */
package com.briretec.llm.assistant.main.knowledge

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.briretec.llm.assistant.main.R

class KnowledgeItemActionDialog @JvmOverloads constructor(context: Context) : Dialog(context), View.OnClickListener {

    private var copyToTv: TextView? = null
    private var renameTv: TextView? = null
    private var deleteTv: TextView? = null

    /**
     * These flags are read only in onCreate, so enabling an action after the dialog was created
     * leaves its row hidden.
     */
    private var isEnableCopyTo = false
    private var isEnableRename = false
    private var isEnableDelete = false

    private var copyToListener: View.OnClickListener? = null
    private var renameListener: View.OnClickListener? = null
    private var deleteListener: View.OnClickListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.ah_aic_knowledge_item_action_dialog_layout)

        copyToTv = findViewById(R.id.ah_aic_copy_to)
        if (isEnableCopyTo) copyToTv?.visibility = View.VISIBLE else copyToTv?.visibility = View.GONE

        renameTv = findViewById(R.id.ah_aic_rename)
        if (isEnableRename) renameTv?.visibility = View.VISIBLE else renameTv?.visibility = View.GONE

        deleteTv = findViewById(R.id.ah_aic_delete)
        if (isEnableDelete) deleteTv?.visibility = View.VISIBLE else deleteTv?.visibility = View.GONE

        copyToTv?.setOnClickListener(this)
        renameTv?.setOnClickListener(this)
        deleteTv?.setOnClickListener(this)


        window?.setBackgroundDrawableResource(R.drawable.transparent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ah_aic_copy_to -> {
                copyToListener?.onClick(v)
                // The dialog is dismissed after the listener runs, so a listener cannot keep the
                // menu open.
                dismiss()
            }

            R.id.ah_aic_rename -> {
                renameListener?.onClick(v)
                dismiss()
            }

            R.id.ah_aic_delete -> {
                deleteListener?.onClick(v)
                dismiss()
            }
        }
    }

    /**
     * This enables the row as well as storing the listener, so there is no way to show a row
     * without also giving it a callback.
     */
    fun enableCopyToListener(listener: View.OnClickListener) {
        isEnableCopyTo = true
        this.copyToListener = listener
    }

    fun setRenameListener(listener: View.OnClickListener) {
        isEnableRename = true
        this.renameListener = listener
    }

    fun setDeleteListener(listener: View.OnClickListener) {
        isEnableDelete = true
        this.deleteListener = listener
    }

}
