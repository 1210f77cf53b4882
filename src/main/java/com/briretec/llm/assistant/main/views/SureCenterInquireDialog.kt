/*
 * Shows a centered, immersive yes/no confirmation whose title, subtitle and confirm text come from
 * the constructor, built lazily through BaseDialog on the first show or dismiss call. The confirm
 * button closes the dialog and then runs submitMethod. The cancel view and outside touches only
 * close it. Every dismissal forwards to the callback that setDismissMethod last stored.
 */
package com.briretec.llm.assistant.main.views

import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.views.base.BaseDialog
import android.widget.TextView

class SureCenterInquireDialog(
    private val fm: FragmentManager,
    var title: String = "删除选中的1条记录？",
    var subTitle: String = "删除后记录无法恢复",
    var submitDesc: String = "删除",
    submitMethod: (() -> Unit)? = null
) {

    /**
     * Read only when a dismissal fires, so setting it after show still takes effect; null means no
     * callback runs.
     */
    private var mDismissMethod: (() -> Unit)? = null

    private val dialog by lazy {
        BaseDialog().setFragmentManager(fm).setDialogView(R.layout.lay_ah_aic_sure_center_inquire)
            .setCanceledOnTouchOutside(true).setImmersive(true)
            .setGravity(Gravity.CENTER).setDismissMethod {
                mDismissMethod?.invoke()
            }.setBuildMethod { dialog, view ->
                view?.apply {
                    findViewById<TextView>(R.id.tv_title).text = title
                    findViewById<TextView>(R.id.tv_subtitle).text = subTitle
                    // Only the text changes here; the button keeps the background and color from
                    // its layout.
                    findViewById<TextView>(R.id.tv_sure).let {
                        it.text = submitDesc
                        it.click {
                            // The close is requested before submitMethod runs, and without a
                            // submitMethod the button only closes the dialog.
                            dialog?.dismiss()
                            submitMethod?.invoke()
                        }
                    }
                    findViewById<View>(R.id.tv_cancel).click {
                        dialog?.dismiss()
                    }
                }
            }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setDismissMethod(dismissMethod: () -> Unit) {
        mDismissMethod = dismissMethod
    }

    fun show() {
        dialog.show()
    }
}
