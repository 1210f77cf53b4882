/*
 * Shows a bottom-anchored confirmation dialog with a title, a subtitle and a confirm label, which
 * by default are worded for deleting one record. The BaseDialog is built lazily; its build
 * callback fills in the texts and wires the buttons, and a dismiss callback forwards to whatever
 * was set through setDismissMethod.
 */
package com.briretec.llm.assistant.main.views

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.views.base.BaseDialog

class SureBottomDialog(
    private val fm: FragmentManager,
    private var title: String = "删除选中的1条记录？",
    private var subTitle: String = "删除后记录无法恢复",
    private var submitDesc: String = "删除",
    submitMethod: (() -> Unit)? = null
) {

    /**
     * Touches the lazy dialog, so calling this before show() builds the dialog first.
     */
    fun dismiss() {
        dialog.dismiss()
    }

    private val dialog: BaseDialog by lazy {
        return@lazy BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_sure_bottom)
            .setCanceledOnTouchOutside(true)
            .setImmersive(true)
            .setGravity(Gravity.BOTTOM)
            .setDismissMethod {
                // Read when the dismiss callback fires, so it may be set after construction.
                mDismissMethod?.invoke()
            }
            .setBuildMethod { v, r ->
                if (r == null) return@setBuildMethod
                r.findViewById<TextView>(R.id.tv_title).text = title
                r.findViewById<TextView>(R.id.tv_subtitle).text = subTitle
                r.findViewById<TextView>(R.id.tv_sure).also {
                    it.text = submitDesc
                    it.click {
                        // Dismisses before running submitMethod, which the closure keeps from the
                        // constructor; cancel only dismisses.
                        v?.dismiss()
                        submitMethod?.invoke()
                    }
                }

                r.findViewById<View>(R.id.tv_cancel).click {
                    v?.dismiss()
                }
            }
    }

    private var mDismissMethod: (() -> Unit)? = null

    fun setDismissMethod(dismissMethod: () -> Unit) {
        mDismissMethod = dismissMethod
    }

    fun show() {
        dialog.show()
    }

}
