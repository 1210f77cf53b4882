/*
 * Shows a centered tip dialog, closable by tapping outside, saying that another item is already
 * being downloaded or translated. It offers two buttons that each close the dialog and then run an
 * optional callback. The BaseDialog is built lazily on the first show() call, and its build
 * callback sets the title from currentStatus and wires both buttons.
 */
package com.briretec.llm.assistant.main.utils.download

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.views.base.BaseDialog

/**
 * 下载中提示弹窗
 */
class DownLoadingTipDialog(
    val mContext: Context,
    val fm: FragmentManager,
    currentStatus: Int,//1:下载中，其他：翻译中
    val onCheckMethod: (() -> Unit)? = null,//查看
    val onSureMethod: (() -> Unit)? = null//确定
) {
    private val dialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_down_loading_tip_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.CENTER)
            .setBuildMethod { dialog, view ->
                if (view == null) return@setBuildMethod

                val tvTitle = view.findViewById<TextView>(R.id.tv_title)
                // Only status 1 selects the downloading text; every other value, including 0 or
                // negatives, shows the translating text.
                if (currentStatus == 1) {
                    tvTitle.text = "已有一篇正在下载中"
                } else {
                    tvTitle.text = "已有一篇正在翻译中"
                }

                val tvCheck = view.findViewById<View>(R.id.tv_check)
                tvCheck.click {
                    // The dialog is dismissed before the callback runs; if the dialog reference is
                    // null the dismiss is skipped but the callback still runs.
                    dialog?.dismiss()
                    onCheckMethod?.invoke()
                }

                val tvSure = view.findViewById<View>(R.id.tv_sure)
                tvSure.click {
                    dialog?.dismiss()
                    onSureMethod?.invoke()
                }
            }
    }

    fun show() {
        dialog.show()
    }
}
