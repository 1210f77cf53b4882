/*
 * Wraps a BaseDialog that shows an uploading tip with cancel and confirm buttons. The dialog is
 * built on first use. Each button dismisses it, then runs the callback stored by setCancel or
 * setSure. The callbacks are read at click time, so they can be set before or after show.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click

class FileUploadingTipDialog(val mContext: Context, val fm: FragmentManager) {
    /**
     * Built lazily, so calling dismiss before show also builds the dialog.
     */
    private val dialog: com.briretec.llm.assistant.main.views.base.BaseDialog by lazy {
        com.briretec.llm.assistant.main.views.base.BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_uploading_tip)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.CENTER)
            .setBuildMethod { mDialog, view ->
                view?.apply {
                    findViewById<View>(R.id.tv_cancel).click {
                        // button 关闭弹窗
                        mDialog?.dismiss()
                        onCancelClick?.invoke()
                    }

                    findViewById<View>(R.id.tv_sure).click {
                        // button 提交按钮
                        mDialog?.dismiss()
                        onSureClick?.invoke()
                    }
                }
            }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    var onCancelClick: (() -> Unit)? = null
    var onSureClick: (() -> Unit)? = null
    /**
     * Returns this so calls chain, as in setCancel { }.setSure { }.show().
     */
    fun setCancel(cancelClick: () -> Unit): FileUploadingTipDialog {
        onCancelClick = cancelClick
        return this
    }

    fun setSure(sureClick: () -> Unit): FileUploadingTipDialog {
        onSureClick = sureClick
        return this
    }

    fun show() {
        dialog.show()
    }
}
