/*
 * Shows a bottom-anchored text input dialog built on BaseDialog and reports the confirmed text or
 * a cancel through callbacks. The BaseDialog is created lazily on the first show(). Its build
 * lambda fills the views from the constructor values, keeps references in lateinit fields and
 * installs a text watcher that switches the clear and confirm buttons on or off. Confirm hands the
 * text and dialog to the sure callback without closing the dialog. Cancel hides the keyboard,
 * dismisses, then runs the cancel callback.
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

class InputBottomDialog(
    val title: String, //标题
    val hint: String = "", //输入框hint
    val defaultText: String = "", //默认值
    val maxLength: Int = 20, //最大长度
    val validationHint: String = "", //错误提示
    val confirmText: String = "确认",
    val cancelText: String = "取消",
    val fm: FragmentManager
) {

    private var mCancelMethod: (() -> Unit)? = null
    private lateinit var tvSure: TextView
    private lateinit var ivClear: View
    private lateinit var tvCounter: TextView

    /**
     * Built on the first access, which is the first show(); the setters can run before or after
     * that, because the callbacks are only read when a button is clicked.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_input_bottom_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setTag("INPUT_BOTTOM_DIALOG")
            .setBuildMethod { dialogFragment, view ->
                view?.apply {
                    //标题
                    findViewById<TextView>(R.id.tv_title).apply {
                        text = title
                    }
                    //取消
                    findViewById<TextView>(R.id.tv_cancel).apply {
                        text = cancelText
                        // The keyboard is hidden before dismiss so that edtInput still has a
                        // window token.
                        click {
                            //关闭键盘
                            hideKeyboard()
                            //关闭弹框
                            dialogFragment?.dismiss()
                            //执行回调
                            mCancelMethod?.invoke()
                        }
                    }
                    // 确认
                    findViewById<TextView>(R.id.tv_sure).apply {
                        text = confirmText
                        click {
                            // edtInput is read only at click time, by when the build lambda has
                            // assigned it at the end.
                            val input = edtInput.text.toString()
                            // Whitespace-only input such as "   " is ignored, so the dialog stays
                            // open.
                            if (input.isBlank()) return@click

                            hideKeyboard()
                            // The dialog is not dismissed here, so the sure callback must close
                            // it, for example after checking the input.
                            mSureMethod?.invoke(input, dialogFragment)
                        }
                        // The text watcher below uses this reference.
                        tvSure = this

                    }
                    // 错误/提示信息
                    findViewById<TextView>(R.id.tv_hint).apply {
                        if (validationHint.isNotBlank()) {
                            text = validationHint
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }
                    // 计数器
                    findViewById<TextView>(R.id.tv_counter).apply {
                        // Must be assigned before the edt_input block, which sets this counter's
                        // visibility.
                        tvCounter = this
                        // With defaultText "abc" and maxLength 20, the counter shows "3/20".
                        updateCounter(defaultText.length)
                    }
                    // 清空按钮
                    findViewById<View>(R.id.iv_clear).apply {
                        click {
                            edtInput.setText("")
                        }
                        // Assigned before the watcher is added, since the watcher sets its
                        // visibility.
                        ivClear = this
                    }
                    // 输入框相关
                    // 输入框 & 限制长度
                    findViewById<EditText>(R.id.edt_input).apply {
                        this@apply.hint = this@InputBottomDialog.hint
                        // ❶ 设定最大长度
                        if (maxLength > 0) {
                            this@apply.filters =
                                arrayOf(InputFilter.LengthFilter(maxLength))
                            tvCounter.visibility = View.VISIBLE
                        } else {
                            tvCounter.visibility = View.GONE
                        }

                        // ❷ 监听文本变化
                        this@apply.addTextChangedListener(object : TextWatcher {
                            // This also runs on the setText below; if defaultText is blank it does
                            // not run until the user types, so the clear and confirm buttons keep
                            // the state the layout gives them.
                            override fun afterTextChanged(s: Editable?) {
                                val text = s?.toString().orEmpty()

                                // 字符计数
                                updateCounter(text.length)

                                // 清空按钮 & 确认按钮可用性
                                if (text.isBlank()) {
                                    ivClear.visibility = View.GONE
                                    tvSure.isEnabled = false
                                    tvSure.alpha = 0.5f
                                } else {
                                    ivClear.visibility = View.VISIBLE
                                    tvSure.isEnabled = true
                                    tvSure.alpha = 1f
                                }
                            }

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
                        })

                        // ❸ 预填默认值 / 光标
                        if (defaultText.isNotBlank()) {
                            // The length filter also applies here, so a longer defaultText is cut
                            // to maxLength, and the watcher then resets the counter.
                            setText(defaultText)
                            setSelection(text.length)
                            // Leaves all of the prefilled text selected, so typing replaces it.
                            selectAll()
                        }
                        requestFocus()
                        // Posted so the keyboard is requested after the view is attached and
                        // focused.
                        post { showSoftInput() }
                        edtInput = this
                    }
                }

            }
    }

    private var mSureMethod: ((String, Dialog?) -> Unit)? = null
    private lateinit var edtInput: EditText

    private fun updateCounter(length: Int) {
        // Skips the update when the counter is hidden or has not been bound yet.
        if (maxLength > 0 && ::tvCounter.isInitialized) {
            tvCounter.text = "$length/$maxLength"
        }
    }

    // 收起键盘并清除焦点
    private fun hideKeyboard() {
        // Does nothing if the dialog views have not been built yet.
        if (::edtInput.isInitialized) {
            edtInput.clearFocus()
            val imm =
                edtInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(edtInput.windowToken, 0)
        }
    }

    /**
     * Returns this so the setters can be chained before show().
     */
    fun setCancelMethod(cancelMethod: () -> Unit): InputBottomDialog {
        this.mCancelMethod = cancelMethod
        return this
    }

    /**
     * The Dialog parameter is what the build lambda receives, passed through so the caller can
     * dismiss it.
     */
    fun setSureMethod(sureMethod: ((String, Dialog?) -> Unit)): InputBottomDialog {
        this.mSureMethod = sureMethod
        return this
    }

    fun show() {
        dialog.show()
    }
}
