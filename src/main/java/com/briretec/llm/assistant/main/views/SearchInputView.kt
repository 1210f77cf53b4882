/*
 * Wraps an EditText with a clear button and keyboard handling. A TextWatcher shows the clear
 * button only while the text is non-empty and passes every change to the listener from
 * setOnTextChangedListener. Changes made in code through clearText, setText or the clear button
 * therefore also reach that listener. Losing focus hides the soft keyboard, and the keyboard's
 * search key hands the current text to the search listener.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.briretec.llm.assistant.main.R

class SearchInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val etInput: EditText
    private val ivClear: View

    /**
     * Null until setOnTextChangedListener is called; until then, edits only toggle the clear
     * button.
     */
    private var onTextChangedListener: ((String) -> Unit)? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.lay_ah_aic_search_input_view, this, true)

        etInput = findViewById(R.id.et_search_input)
        ivClear = findViewById(R.id.iv_search_clear)

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as an empty string.
                val text = s?.toString() ?: ""
                // 控制清除按钮的显示
                ivClear.visibility = if (text.isNotEmpty()) VISIBLE else GONE
                onTextChangedListener?.invoke(text)
            }
        })

        ivClear.setOnClickListener {
            // This fires afterTextChanged, which hides the clear button and reports an empty
            // string to the listener.
            etInput.setText("")
            etInput.requestFocus()
            // 显示输入法
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // The keyboard is requested only after focus has moved back to the input, so it
            // attaches to this field.
            imm?.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT)
        }

        etInput.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(etInput.windowToken, 0)
            }
        }
    }

    fun clearText() {
        etInput.setText("")
    }

    /**
     * Replaces any earlier editor-action listener, so only the latest search callback is kept.
     * Returning true consumes the search action, while other actions return false and get default
     * handling.
     */
    fun setOnSearchActionListener(listener: (String) -> Unit) {
        etInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                listener(getText())
                return@setOnEditorActionListener true
            }
            false
        }
    }

    fun setOnTextChangedListener(listener: (String) -> Unit) {
        onTextChangedListener = listener
    }

    fun getEditText(): EditText {
        return etInput
    }

    fun clearInputFocus() {
        etInput.clearFocus()
    }

    fun requestInputFocus() {
        etInput.requestFocus()
    }

    fun setText(text: String) {
        etInput.setText(text)
        // Places the cursor after the new text.
        etInput.setSelection(text.length)
    }

    fun getText(): String {
        return etInput.text?.toString() ?: ""
    }

    fun setHint(hint: String) {
        etInput.hint = hint
    }
}
