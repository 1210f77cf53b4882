/*
 * Shows a bottom-anchored rename dialog that is prefilled with a name, lets the user edit it and
 * hands the result to a callback the caller supplies. The BaseDialog is built lazily on first use,
 * and its build callback looks up the views, stores them in the lateinit fields and wires the
 * listeners. A TextWatcher keeps the character counter, clear icon and confirm button in step with
 * the text. The confirm and cancel buttons dismiss the dialog and then call whichever callbacks
 * were set through the chained setters.
 */
package com.briretec.llm.assistant.main.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog

class RenameBottomDialog(

    val context: Context,
    val title: String,
    val name: String,
    val fm: FragmentManager
) {
    /**
     * Assigned inside the build callback before the TextWatcher is added, because setting the
     * initial text fires afterTextChanged, which reads this field and ivClose; reading either one
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var tvSure: TextView
    private lateinit var ivClose: View
    /**
     * Enforced through a LengthFilter, which also applies to the prefilled name, so a 60-character
     * name shows only its first 50; it is also the denominator shown in the counter.
     */
    private val maxNameLength: Int = 50

    /**
     * The lateinit view fields are assigned only from the build callback registered here, so
     * nothing may read them before that callback has run.
     */
    private val dialog: BaseDialog by lazy {
        return@lazy BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_history_rename_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { v, r ->
                if (r == null) return@setBuildMethod
                r.findViewById<TextView>(R.id.tv_title).text = title
                r.findViewById<View>(R.id.tv_cancel).click {
                    v?.dismiss()
                    // Only this button calls mCancelMethod; closing the dialog by touching outside
                    // it does not.
                    mCancelMethod?.invoke()
                }
                r.findViewById<TextView>(R.id.tv_sure).apply {
                    click {
                        // Reads edtName at click time, after the build callback has assigned it;
                        // the name is passed on untrimmed, so leading or trailing spaces reach the
                        // callback.
                        val name = edtName.text.toString()
                        if (name.isBlank()) {
                            toast("请输入新命名")
                            return@click
                        }
                        v?.dismiss()
                        // Dismisses before the callback runs, and also passes the dialog to it.
                        mSureMethod?.invoke(name, v)
                    }
                }.also {
                    tvSure = it
                }

                r.findViewById<View>(R.id.iv_close).apply {
                    click {
                        edtName.setText("")
                    }
                }.also {
                    ivClose = it
                }
                tvNameCounter = r.findViewById<View>(R.id.tv_name_counter) as TextView
                r.findViewById<EditText>(R.id.edt_name)
                    .let { edtText ->
                        edtText.filters = arrayOf(
                            InputFilter.LengthFilter(maxNameLength)
                        )
                        // Keeps the counter, clear icon and confirm button in sync with the input
                        edtText.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                            }

                            override fun afterTextChanged(s: Editable?) {
                                // Example: typing "abc" shows 3/50 with the clear icon visible and
                                // confirm enabled; two spaces show 2/50 but count as blank, which
                                // hides the icon and disables confirm at 0.6 alpha.
                                val length = edtText.text.toString().length
                                tvNameCounter.text = "${length}/${maxNameLength}"
                                tvNameCounter.setTextColor(Color.parseColor("#9E9E9E"))
                                if (edtText.text.toString().isBlank()) {
                                    ivClose.visibility = View.GONE
                                    tvSure.isEnabled = false
                                    tvSure.alpha = 0.6f
                                } else {
                                    ivClose.visibility = View.VISIBLE
                                    tvSure.alpha = 1f
                                    tvSure.isEnabled = true
                                }
                            }

                        })
                        // Fires afterTextChanged, so the icon and the confirm button start in the
                        // right state; selectAll then lets the first keystroke replace the old
                        // name.
                        edtText.setText(name)
                        edtText.selectAll()
                        tvNameCounter.text = "${edtText.text.length}/${maxNameLength}"
                        edtText.requestFocus()
                        edtText.showSoftInput()
                        edtText.inputType = EditorInfo.TYPE_CLASS_TEXT
                        edtText.gravity = Gravity.LEFT
                        edtText
                    }
                    .also {
                        edtName = it
                    }
            }
    }
    private lateinit var edtName: EditText
    private lateinit var tvNameCounter: TextView
    private var mSureMethod: ((name: String, d: Dialog?) -> Unit)? = null
    private var mCancelMethod: (() -> Unit)? = null

    /**
     * Both setters return this for chaining; the callbacks are read when a button is tapped, so
     * they may be set before or after show().
     */
    fun setCancelMethod(cancelMethod: () -> Unit): RenameBottomDialog {
        mCancelMethod = cancelMethod
        return this
    }

    fun setSureMethod(sureMethod: (name: String, d: Dialog?) -> Unit): RenameBottomDialog {
        mSureMethod = sureMethod
        return this
    }

    fun show() {
        dialog.show()
    }

}
