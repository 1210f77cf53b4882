/*
 * Shows a centered text-input dialog with a title, cancel and confirm buttons, a clear button, a
 * length counter and an optional hint line. Callers chain setCancelMethod and setSureMethod, then
 * call show. The first show builds the BaseDialog lazily, and its build lambda finds the views and
 * fills the lateinit fields. Cancel hides the keyboard, dismisses the dialog, then runs the cancel
 * callback. Confirm hides the keyboard and hands the text and dialog to the sure callback without
 * dismissing. A TextWatcher keeps the counter, the clear button and the confirm button's enabled
 * look in step with the text.
 */
package com.briretec.llm.assistant.component

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.views.base.BaseDialog

class InputCenterDialog(
    val title: String,
    val hint: String = "",              // 输入框提示
    val defaultText: String = "",        // 输入框默认文字
    val maxLength: Int = 20,             // 最大长度
    val validationHint: String = "",     // 验证提示（显示在输入框下方）
    val confirmText: String = "确认",
    val cancelText: String = "取消",
    val fm: FragmentManager
) {

    private var mCancelMethod: (() -> Unit)? = null
    /**
     * Gets the dialog so the callback decides when to dismiss; the confirm click never dismisses
     * by itself.
     */
    private var mSureMethod: ((String, Dialog?) -> Unit)? = null

    private lateinit var edtInput: EditText
    private lateinit var ivClear: View
    private lateinit var tvCounter: TextView
    private lateinit var tvSure: TextView

    fun setCancelMethod(cancelMethod: () -> Unit): InputCenterDialog {
        this.mCancelMethod = cancelMethod
        return this
    }

    fun setSureMethod(sureMethod: (String, Dialog?) -> Unit): InputCenterDialog {
        this.mSureMethod = sureMethod
        return this
    }

    /**
     * 隐藏软键盘并解除输入框焦点
     */
    private fun hideKeyboard() {
        // The field is only set once the build lambda has run, so the check avoids touching an
        // unbound lateinit.
        if (::edtInput.isInitialized) {
            edtInput.clearFocus()
            val imm = edtInput.context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as? InputMethodManager
            imm?.hideSoftInputFromWindow(edtInput.windowToken, 0)
        }
    }

    /**
     * Built once per instance on the first show. Callbacks are read at click time, so setters
     * called after show still take effect.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog().setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_input_center_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.CENTER)
            .setTag("INPUT_BOTTOM_DIALOG")
            .setBuildMethod { mDialog, root ->
                if (root == null) return@setBuildMethod

                // 标题
                root.findViewById<TextView>(R.id.tv_title).text = title

                // 取消按钮 - 隐藏键盘并关闭
                root.findViewById<TextView>(R.id.tv_cancel).also { tv ->
                    tv.text = cancelText
                    tv.click {
                        hideKeyboard()
                        mDialog?.dismiss()
                        mCancelMethod?.invoke()
                    }
                }

                // 确认按钮 - 隐藏键盘并回调
                root.findViewById<TextView>(R.id.tv_sure).also { tv ->
                    tvSure = tv
                    tv.text = confirmText
                    tv.click {
                        val text = edtInput.text.toString()
                        // Blank input such as "   " is ignored here, even if the button looks
                        // enabled.
                        if (text.isBlank()) return@click
                        hideKeyboard()
                        mSureMethod?.invoke(text, mDialog)
                    }
                }

                // 验证提示 / 默认提示文字
                val tvValidationHint = root.findViewById<TextView>(R.id.tv_hint)
                if (validationHint.isNotBlank()) {
                    tvValidationHint.text = validationHint
                    tvValidationHint.visibility = View.VISIBLE
                } else {
                    tvValidationHint.visibility = View.GONE
                }

                // 字数计数器
                tvCounter = root.findViewById(R.id.tv_counter)
                // Shows the starting count, e.g. "0/20" for an empty default. Later changes reach
                // the counter through the TextWatcher.
                updateCounter(defaultText.length)

                // 清空按钮
                ivClear = root.findViewById<View>(R.id.iv_clear)
                ivClear.click {
                    edtInput.setText("")
                }

                // 输入框
                edtInput = root.findViewById<EditText>(R.id.edt_input)
                edtInput.hint = hint

                // 长度限制
                if (maxLength > 0) {
                    // LengthFilter stops input beyond maxLength. A maxLength of 0 or less means no
                    // limit and no counter.
                    edtInput.filters = arrayOf(InputFilter.LengthFilter(maxLength))
                    tvCounter.visibility = View.VISIBLE
                } else {
                    tvCounter.visibility = View.GONE
                }

                // Registered before the default text is set, so that setText runs afterTextChanged
                // and sets the clear and confirm state.
                edtInput.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        val curText = s?.toString() ?: ""
                        updateCounter(curText.length)
                        // 内容为空时不允许保存
                        if (curText.isBlank()) {
                            ivClear.visibility = View.GONE
                            tvSure.isEnabled = false
                            tvSure.alpha = 0.5f
                        } else {
                            ivClear.visibility = View.VISIBLE
                            tvSure.isEnabled = true
                            tvSure.alpha = 1f
                        }
                    }
                })

                // 默认文字
                if (defaultText.isNotBlank()) {
                    edtInput.setText(defaultText)
                    edtInput.setSelection(edtInput.text.length)  // 光标移到末尾
                    // Leaves the whole default text selected, so the first keystroke replaces it.
                    edtInput.selectAll()                         // 全选
                }

                // 自动弹键盘
                edtInput.requestFocus()
                // Posted to the view's queue so the keyboard request runs after the current build
                // pass.
                edtInput.post {
                    edtInput.showSoftInput()
                }
            }
    }

    private fun updateCounter(length: Int) {
        // Writes only when a limit is set and the counter view has been bound.
        if (maxLength > 0 && ::tvCounter.isInitialized) {
            tvCounter.text = "$length/$maxLength"
        }
    }

    fun show() {
        // The first call runs the lazy build above; the same BaseDialog is reused on later calls.
        dialog.show()
    }
}
