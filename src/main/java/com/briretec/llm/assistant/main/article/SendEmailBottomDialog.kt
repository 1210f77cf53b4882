/*
 * Shows a bottom dialog that asks for an email address, prefilled with defEmail, and passes a
 * valid address to a callback. Callers set the cancel and send callbacks with the chainable
 * setters, then call show(). The dialog is built lazily on the first show(). Its click handlers
 * read the callback fields only at click time, so callbacks set after show() still take effect.
 */
package com.briretec.llm.assistant.main.article

import android.view.Gravity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog

class SendEmailBottomDialog(defEmail: String? = "", val fm: FragmentManager) {

    private var onCancelClick: (() -> Unit)? = null
    private var onSureClick: ((email: String) -> Unit)? = null
    private val bottomDialog: BaseDialog by lazy {
        BaseDialog().setFragmentManager(fm)
            .setDialogView(R.layout.lay_send_email_bottom_dialog).setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM).setBuildMethod { dialog, view ->
                if (view != null) {
                    // The close icon dismisses without calling onCancelClick, unlike the cancel
                    // button.
                    view.findViewById<View>(R.id.iv_close).setOnClickListener {
                        dialog?.dismiss()
                    }
                    view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                        onCancelClick?.invoke()
                        dialog?.dismiss()
                    }
                    val emailTv = view.findViewById<EditText>(R.id.edt_email)
                    emailTv.setText(defEmail ?: "")
                    view.findViewById<View>(R.id.tv_send).apply {
                        click {
                            // Blank or malformed input shows a toast and leaves the dialog open;
                            // only a valid address reaches onSureClick, after which the dialog is
                            // dismissed.
                            if (emailTv.text.toString()
                                    .isNullOrBlank() || !emailTv.text.toString().isEmail()
                            ) {
                                toast("邮箱格式不正确")
                            } else {
                                onSureClick?.invoke(emailTv.text.toString())
                                dialog?.dismiss()
                            }
                        }
                    }
                }
            }
    }

    private fun String.isEmail(): Boolean {
        val emailPattern = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$"
        return this.matches(emailPattern.toRegex())
    }

    fun setOnCancelClick(cancelClick: () -> Unit) = apply {
        this.onCancelClick = cancelClick
    }

    fun setOnSureClick(sureClick: (email: String) -> Unit) = apply {
        this.onSureClick = sureClick
    }

    fun show() {
        bottomDialog.show()
    }
}
