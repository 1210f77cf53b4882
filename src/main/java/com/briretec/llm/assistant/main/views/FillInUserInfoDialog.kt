/*
 * Wraps a BaseDialog built from a fixed layout and fills its title, description and button text
 * from mutable fields that setInfo overwrites. The BaseDialog is created lazily on the first show
 * or dismiss call, and its build callback reads the fields when it runs, so setInfo belongs before
 * that point. The submit button dismisses the dialog, opens the router value, then runs the
 * optional submit callback; the close icon only dismisses. BaseDialog's dismiss callback forwards
 * to mDismissMethod.
 */
package com.briretec.llm.assistant.main.views

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.DarkImageOverlay
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.views.base.BaseDialog

class FillInUserInfoDialog(
    private val fm: androidx.fragment.app.FragmentManager,
    private var title: String = "完成信息填写送VIP",
    private var desc: String = "本月的50次免费问答已用完",
    private var submitDesc: String = "立即填写",
    private var router: String = "",
    submitMethod: (() -> Unit)? = null
) {

    /**
     * Read only when the dismiss callback fires, so it can be set after the dialog has been built.
     */
    internal var mDismissMethod: (() -> Unit)? = null

    private val baseDialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_fill_in_user_info_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.CENTER)
            .setDismissMethod {
                mDismissMethod?.invoke()
            }
            .setBuildMethod { dialog, view ->
                view ?: return@setBuildMethod
                (view as? ViewGroup)?.getChildAt(0)?.let { DarkImageOverlay.applyIfNight(it) }
                view.findViewById<TextView>(R.id.tv_title).text = title
                view.findViewById<TextView>(R.id.tv_desc).text = desc
                view.findViewById<TextView>(R.id.tv_submit).let { tv ->
                    tv.text = submitDesc
                    // The order is dismiss, then open the router, then the caller's submit
                    // callback.
                    tv.click {
                        dialog?.dismiss()
                        open(router)
                        submitMethod?.invoke()
                    }
                }
                view.findViewById<View>(R.id.iv_close).click {
                    dialog?.dismiss()
                }
            }
    }

    fun setDismissMethod(dismissMethod: () -> Unit) {
        mDismissMethod = dismissMethod
    }

    /**
     * Reading the lazy property creates the BaseDialog here if show has not run yet.
     */
    fun dismiss() {
        baseDialog.dismiss()
    }

    fun setInfo(title: String, desc: String, submitDesc: String, router: String) {
        this.title = title
        this.desc = desc
        this.submitDesc = submitDesc
        this.router = router
    }

    fun show() {
        baseDialog.show()
    }

}
