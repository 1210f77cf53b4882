/*
 * Shows a centered rename dialog with a title, a name field capped at 50 characters, a live
 * counter, a clear button and cancel/confirm actions. The BaseDialog is built lazily on the first
 * show(), and its build callback fills the lateinit view fields that the text watcher and click
 * handlers then share. Callers chain setCancelMethod and setSureMethod before show(), so the
 * callbacks are in place before the user can tap anything.
 */
package com.briretec.llm.assistant.main.views

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog

class RenameCenterDialog(val context: Context, val title: String, val name: String, val fm: FragmentManager) {

    /**
     * The lazy body runs only when show() first touches dialog, so maxNameLength and the callback
     * fields are already initialized by then.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_history_rename_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.CENTER)
            .setBuildMethod { dialog, view ->
                view ?: return@setBuildMethod
                view.findViewById<TextView>(R.id.tv_title).text = title
                val ivCancel = view.findViewById<View>(R.id.tv_cancel)
                ivCancel.click {
                    dialog?.dismiss()
                    mCancelMethod?.invoke()
                }
                tvSure = view.findViewById<TextView>(R.id.tv_sure)
                tvSure.click {
                    // This local name shadows the constructor's name, so the confirm handler reads
                    // what the user typed, not the initial value.
                    val name = edtName.text.toString()
                    // A blank entry, such as only spaces, shows a toast and leaves the dialog
                    // open.
                    if (name.isBlank()) {
                        toast("请输入新命名")
                    } else {
                        dialog?.dismiss()
                        // The callback is invoked after dismiss() and still receives the dismissed
                        // dialog.
                        mSureMethod?.invoke(name, dialog)
                    }
                }
                ivClose = view.findViewById<TextView>(R.id.iv_close)
                ivClose.click {
                    // Clearing the field fires the watcher, which hides this button and disables
                    // confirm.
                    edtName.setText("")
                }
                tvNameCounter = view.findViewById<TextView>(R.id.tv_name_counter)
                edtName = view.findViewById<EditText>(R.id.edt_name).apply {
                    filters = arrayOf(InputFilter.LengthFilter(maxNameLength))
                    // The watcher is added before setText(name), so the initial text already sets
                    // the counter, clear-button visibility and confirm state.
                    addTextChangedListener(object : TextWatcher {

                        override fun afterTextChanged(s: Editable?) {
                            val inputValue = text.toString()
                            // The counter is recomputed from the whole text on every change, e.g.
                            // "7/50" for seven characters.
                            tvNameCounter.text = "${(inputValue.length).toString()}/$maxNameLength"
                            tvNameCounter.setTextColor(ContextCompat.getColor(context, R.color.token_text_secondary))

                            if (text.toString().isBlank()) {
                                ivClose.visibility = View.GONE
                                tvSure.isEnabled = false
                                tvSure.alpha = 0.6f
                            } else {
                                ivClose.visibility = View.VISIBLE
                                tvSure.alpha = 1.0f
                                tvSure.isEnabled = true
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        }

                    })
                    // The length filter is already installed, so setText applies it too. A
                    // 60-character name is cut to 50 and the counter shows "50/50".
                    setText(name)
                    // Selecting all lets the first keystroke replace the old name.
                    selectAll()
                    tvNameCounter.text = "${(text.length).toString()}/$maxNameLength"

                    requestFocus()
                    showSoftInput()
                    inputType = InputType.TYPE_CLASS_TEXT
                    gravity = Gravity.LEFT
                }
            }
    }

    private var mCancelMethod: (() -> Unit)? = null
    private var mSureMethod: (((String, Dialog?) -> Unit))? = null

    private lateinit var edtName: EditText
    private lateinit var ivClose: View
    private lateinit var tvSure: TextView

    private val maxNameLength = 50
    private lateinit var tvNameCounter: TextView

    fun setCancelMethod(cancelMethod: () -> Unit): RenameCenterDialog {
        mCancelMethod = cancelMethod
        return this
    }

    fun setSureMethod(sureMethod: (String, Dialog?) -> Unit): RenameCenterDialog {
        mSureMethod = sureMethod
        return this
    }

    fun show() {
        dialog.show()
    }
}
